/*
 * Sheet layouts whose line value equals the name's first number plus two.
 */
package com.lanrimex.yeah100.utils.constant;

public enum SheetType {
	S1300_SHEET_56x13(58), S1300_SHEET_61x13(63), S1300_SHEET_40x13(42);

	public int line;

	SheetType(int line) {
		this.line = line;
	}
}
