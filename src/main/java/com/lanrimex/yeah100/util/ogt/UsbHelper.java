/*
 * Finds a single USB serial device, opens it as a serial port and turns framed bytes read from it
 * into answer-sheet results for listeners. startSearch starts a repeating handler message that
 * scans attached devices in a background task every five seconds, and adopts the result when
 * exactly one entry is found, reporting it through IUsbSearch. open() then opens that driver and
 * runs a SerialInputOutputManager on a single-thread executor, whose listener assembles frames and
 * posts parsed sheets back to the handler. The usual order is: set the listeners, startSearch,
 * wait for complete, then open.
 */
package com.lanrimex.yeah100.util.ogt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanrimex.yeah100.utils.Yeah100;
import com.lanrimex.yeah100.entity.UsbDeviceEntity;
import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.bluetooth.IReadCard;
import com.lanrimex.yeah100.utils.constant.SheetType;
import com.lanrimex.yeah100.utils.markingsystem.Parse40x16Util;
import com.lanrimex.yeah100.utils.markingsystem.Parse56x16Util;
import com.lanrimex.yeah100.utils.markingsystem.Parse61x16Util;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialProber;
import com.hoho.android.usbserial.util.SerialInputOutputManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Usb处理类<br>
 * 对Usb的所有操作。
 * 
 */
public class UsbHelper {
	private static final String TAG = "UsbHandler";

	/**
	 * 状态消息
	 */
	private static final int CONN_BLUETOOTH_STATUS = 0x00;
	/**
	 * Codes posted to the handler; each one maps to a single listener callback in handleMessage.
	 */
	private static final int CONN_BLUETOOTH_FAILURE = 0x01;

	/**
	 * Handled by scanning devices and then rescheduling itself after REFRESH_TIMEOUT_MILLIS.
	 */
	private static final int MESSAGE_REFRESH = 101;

	private static final int READ_CARD_SUCCESS = 0x03;
	private static final int READ_CARD_FAILURE = 0x04;
	private static final int NOT_FOUND_SHEET = 0x05;

	/**
	 * Driver of the adopted device; a search result sets it, and a failed open clears it.
	 */
	private UsbSerialDriver mUsbSerialDriver;

	private static final long REFRESH_TIMEOUT_MILLIS = 5000;

	private static final String SHEET_DATA = "sheetData";
	private static final String SHEET_TYPE = "sheetType";

	private Activity mAct;
	private UsbManager mUsbManager;
	/**
	 * Non-null once a search has adopted a device, which also keeps later scans from calling
	 * complete again.
	 */
	private UsbDeviceEntity mUsbDeviceEntity;
	private UsbDevice mUsbDevice;

	/**
	 * Becomes true only after the port opens and its parameters are set; cleared when the device
	 * disappears.
	 */
	public boolean isConn = false;

	public boolean mReadable = false;

	private SerialInputOutputManager mSerialIoManager;
	/**
	 * One thread runs the reader, so a reader submitted after stop() queues behind the previous
	 * one's run.
	 */
	private final ExecutorService mExecutor = Executors
			.newSingleThreadExecutor();

	private UsbHelper(Activity act) {
		mUsbManager = (UsbManager) act.getSystemService(Context.USB_SERVICE);
		this.mAct = act;
	}

	private static UsbHelper mUsbHelper = null;

	IReadCard iReadCard;// 读卡接口，读卡成功，失败，没有搜索到答题卡，都会调用这些方法。
	IUsbSearch iUsbSearch;// Usb搜索接口，搜索时会调用这个接口
	IUsbStatus iUsbStatus;// Usb状态监听接口，在<code>UsbHelper</code>对Usb状态的改变都会调这个接口。

	/**
	 * 读卡成功，失败，没有搜索到答题卡，回调方法
	 * 
	 * @param iReadCard
	 */
	public void setOnReadCardListener(IReadCard iReadCard) {
		this.iReadCard = iReadCard;
	}

	/**
	 * 搜索Usb回调方法
	 * 
	 * @param iUsbhSearch
	 */
	public void setOnUsbSearchListener(IUsbSearch iUsbhSearch) {
		this.iUsbSearch = iUsbhSearch;
	}

	/**
	 * Usb状态监听回调方法
	 * 
	 * @param iUsbStatus
	 */
	public void setOnUsbStatusListener(IUsbStatus iUsbStatus) {
		this.iUsbStatus = iUsbStatus;
	}

	public static UsbHelper getInstance(Activity act) {
		// Each call builds a new helper with its own handler and executor, replacing the previous
		// one, whose port, reader and executor thread are let go first.
		if (mUsbHelper != null) {
			mUsbHelper.closePort();
			mUsbHelper.mExecutor.shutdown();
		}
		// The Handler field is built during construction, so the new instance's handler uses the
		// looper of the thread that calls getInstance.
		mUsbHelper = new UsbHelper(act);
		if (mUsbHelper == null) {

		}
		return mUsbHelper;
	}

	/**
	 * 发送指令
	 * 
	 * @param command
	 *            往Usb发送指令
	 * @return 如果写入命令成功，返回<code>true</code> 否则返回<code>false</code>
	 */
	public boolean sendCommand(byte[] command) {
		// Returns true only when the write was queued to a running reader; before open() it
		// returns false without writing.
		boolean wirteStatus = false;
		if (mSerialIoManager != null) {
			try {
				mSerialIoManager.writeAsync(command);
				wirteStatus = true;
			} catch (Exception e) {
				LogUtil.e("写入命令失败 command = " + command, e);
			}
		}
		return wirteStatus;
	}

	/**
	 * Calling this twice queues two scan chains, and stopSearch removes the pending messages of
	 * both.
	 */
	public void startSearch() {
		handler.sendEmptyMessage(MESSAGE_REFRESH);
	}

	/**
	 * A scan that is already running still finishes and may still adopt or drop a device.
	 */
	public void stopSearch() {
		handler.removeMessages(MESSAGE_REFRESH);
	}

	/**
	 * 打开Usb
	 */
	public void open() {
		Log.d(TAG, "Resumed, sDriver=" + Yeah100.usbDeviceEntity);

		// Needs a completed search; with no adopted entry, or an entry whose driver is null,
		// failure is posted with no exception object.
		if (mUsbDeviceEntity == null || mUsbSerialDriver == null) {
			isConn = false;
			handler.sendEmptyMessage(CONN_BLUETOOTH_FAILURE);
		} else {
			try {
				mUsbSerialDriver.open();
				// 波特率9600，8位数据位，1位停止位，无校验
				mUsbSerialDriver.setParameters(9600, 8, 1, 0);
				isConn = true;
				handler.sendEmptyMessage(CONN_BLUETOOTH_STATUS);
			} catch (IOException e) {
				Log.e(TAG, "Error setting up device: " + e.getMessage(), e);
				try {
					mUsbSerialDriver.close();
				} catch (IOException e2) {
					// Ignore.
				}
				// Dropping the entry lets the next scan that finds one device adopt it again and
				// call complete once more.
				mUsbSerialDriver = null;
				mUsbDeviceEntity = null;
				// Called directly, so this failure reaches the listener on the caller's thread
				// rather than through the handler.
				iUsbStatus.connUsbFailure(isConn, e);
				return;
			}
			onDeviceStateChange();
		}
	}

	private void onDeviceStateChange() {
		// Stopping first releases any old reader before a new one is bound to the same driver.
		stopIoManager();
		startIoManager();
	}

	/** Stops the reader and closes the port that open() opened. */
	private void closePort() {
		stopIoManager();
		// Only closes a port this helper opened; a driver that was adopted but never opened is
		// left alone.
		if (isConn && mUsbSerialDriver != null) {
			try {
				mUsbSerialDriver.close();
			} catch (IOException e) {
				// Ignore.
			}
		}
	}

	private void stopIoManager() {
		if (mSerialIoManager != null) {
			Log.i(TAG, "Stopping io manager ..");
			mSerialIoManager.stop();
			mSerialIoManager = null;
		}
	}

	private void startIoManager() {
		if (mUsbSerialDriver != null) {
			Log.i(TAG, "Starting io manager ..");
			mSerialIoManager = new SerialInputOutputManager(mUsbSerialDriver,
					mListener);
			mExecutor.submit(mSerialIoManager);
		}
	}

	private final SerialInputOutputManager.Listener mListener = new SerialInputOutputManager.Listener() {
		@Override
		public void onRunError(Exception e) {
			Log.d(TAG, "Runner stopped.");
		}

		// Bytes gathered across onNewData calls until a complete frame arrives; only the executor
		// thread touches this list.
		final List<Byte> totalBytes = new ArrayList<Byte>();

		@Override
		public void onNewData(final byte[] data) {
			// A frame starts with byte 11 and ends with byte 14; a buffer that has the start but
			// not yet the end is kept, so later chunks are appended to it.
			for (int i = 0; i < data.length; i++) {
				totalBytes.add(data[i]);
			}
			// 第一个字符是否是头结束符
			String ahIsB = Integer
					.toHexString(Integer.parseInt(totalBytes.get(0) + ""));
			// 最后一个字符是否是尾结束符
			String aeIsE = Integer.toHexString(Integer.parseInt(totalBytes.get(
					totalBytes.size() - 1).toString()));
			// toHexString of the signed byte gives "b" for 11 and "e" for 14, while a negative
			// byte gives an eight-character string that cannot match.
			if (ahIsB.toUpperCase().equals("B")
					&& aeIsE.toUpperCase().equals("E")) {

				// Byte 2 holds the payload length: in a 10-byte frame it must read 6 (size minus
				// 4), otherwise a read failure is posted and the buffer is dropped.
				if ((totalBytes.get(2) & 0xff) == totalBytes.size() - 4) {
					System.out.println(1);

					// A length of 3 counts as an empty code: nothing is posted and the buffer is
					// cleared.
					if ((totalBytes.size() - 4) == 3) {// 题码为空
						System.out.println(2);
					} else {
						System.out.println(3);
						// 去掉头和尾标志
						List<Byte> validDatas = totalBytes.subList(3,
								totalBytes.size() - 5);
						// The row count is half the payload length (for example, a 20-byte frame
						// gives 8) and chooses the parser and SheetType; an unmatched count posts
						// NOT_FOUND_SHEET.
						int line = (totalBytes.size() - 4) / 2;

						if (line == SheetType.S1300_SHEET_56x13.line) {
							Map<String, Object> sheetMap = Parse56x16Util
									.byteToMap(validDatas);
							Message msg = getHandlerMsg(sheetMap,
									SheetType.S1300_SHEET_56x13);
							handler.sendMessage(msg);

						} else if (line == SheetType.S1300_SHEET_61x13.line) {
							Map<String, Object> sheetMap = Parse61x16Util
									.byteToMap(validDatas);
							Message msg = getHandlerMsg(sheetMap,
									SheetType.S1300_SHEET_61x13);
							handler.sendMessage(msg);

						} else if (line == SheetType.S1300_SHEET_40x13.line) {
							Map<String, Object> sheetMap = Parse40x16Util
									.byteToMap(validDatas);
							Message msg = getHandlerMsg(sheetMap,
									SheetType.S1300_SHEET_40x13);
							handler.sendMessage(msg);
						} else {
							handler.sendEmptyMessage(NOT_FOUND_SHEET);
						}
					}
				} else {
					System.out.println(4);
					handler.sendEmptyMessage(READ_CARD_FAILURE);
				}
				// Clearing after every complete frame means the next chunk must begin a new frame.
				totalBytes.clear();
			}

			// When the buffer does not begin with the start byte, the whole chunk is dropped,
			// including any frame start later inside it.
			if (!ahIsB.toUpperCase().equals("B")) { // 不符合要求的重新算
				totalBytes.clear();
			}
		}
	};

	/**
	 * Packs the parsed map and its SheetType under fixed keys, which handleMessage unpacks for
	 * READ_CARD_SUCCESS.
	 */
	private Message getHandlerMsg(Map<String, Object> sheetMap,
			SheetType sheetType) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(SHEET_DATA, sheetMap);
		map.put(SHEET_TYPE, sheetType);
		Message msg = handler.obtainMessage(READ_CARD_SUCCESS, map);
		return msg;
	}

	private void refreshDeviceList() {
		// Probing runs on a background thread, while onPreExecute and onPostExecute run on the
		// main thread, where the listeners and state are updated.
		new AsyncTask<Void, Void, List<UsbDeviceEntity>>() {
			@Override
			protected void onPreExecute() {
				iUsbSearch.start();
			}

			@Override
			protected List<UsbDeviceEntity> doInBackground(Void... params) {
				Log.d(TAG, "Refreshing device list ...");

				List<UsbDeviceEntity> usbDeviceEntities = new ArrayList<UsbDeviceEntity>();
				for (final UsbDevice device : mUsbManager.getDeviceList()
						.values()) {
					final List<UsbSerialDriver> drivers = UsbSerialProber
							.probeSingleDevice(mUsbManager, device);

					Log.d(TAG, "Found usb device: " + device);
					// A device with no matching driver still yields an entry with a null driver,
					// and a device with several drivers yields one entry per driver.
					if (drivers.isEmpty()) {
						Log.d(TAG, "  - No UsbSerialDriver available.");
						usbDeviceEntities.add(new UsbDeviceEntity(device, null));
					} else {
						for (UsbSerialDriver driver : drivers) {
							Log.d(TAG, "  + " + driver);
							usbDeviceEntities.add(new UsbDeviceEntity(device,
									driver));
						}
					}
				}
				return usbDeviceEntities;
			}

			@Override
			protected void onPostExecute(List<UsbDeviceEntity> result) {
				// Exactly one entry is required; a single device with two drivers counts as two
				// entries and is treated like no device.
				if (result != null && result.size() == 1) {// 只有一个Usb设置连接上
					if (null == mUsbDeviceEntity) {// 次数，避免重复回调监听

						mUsbDeviceEntity = result.get(0);
						mUsbSerialDriver = mUsbDeviceEntity.driver;
						mUsbDevice = mUsbDeviceEntity.device;

						iUsbSearch.complete(mUsbSerialDriver, mUsbDevice);
					}
				} else {
					// The device is gone: its reader stops and its port is closed.
					closePort();
					isConn = false;
					// connUsbChange(false) fires only on the change from an adopted device to
					// none, not on every empty scan.
					if (null != mUsbDeviceEntity)
						iUsbStatus.connUsbChange(isConn);
					mUsbDeviceEntity = null;
					Log.d(TAG, "Done refreshing, " + result.size()
							+ " entries found.");
				}

			}
		}.execute((Void) null);
	}

	@SuppressLint("HandlerLeak")
	private final Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case MESSAGE_REFRESH:
				refreshDeviceList();
				// Rescheduling after each scan keeps the loop running until stopSearch removes the
				// pending message.
				handler.sendEmptyMessageDelayed(MESSAGE_REFRESH,
						REFRESH_TIMEOUT_MILLIS);
				break;

			case CONN_BLUETOOTH_STATUS:
				iUsbStatus.connUsbChange(isConn);
				break;

			case CONN_BLUETOOTH_FAILURE:
				// Only senders that attach an exception set obj; the failure posted by open()
				// attaches none, so this passes null.
				iUsbStatus.connUsbFailure(isConn, (Exception) msg.obj);
				break;

			case READ_CARD_SUCCESS:
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				@SuppressWarnings("unchecked")
				Map<String, Object> sheetData = (Map<String, Object>) map
						.get(SHEET_DATA);
				SheetType sheetType = (SheetType) map.get(SHEET_TYPE);
				// Results reach the listener on the handler's thread, not on the reader thread
				// that parsed them.
				iReadCard.readSuccess(sheetType, sheetData);
				break;

			case READ_CARD_FAILURE:
				iReadCard.readFailure();
				break;

			case NOT_FOUND_SHEET:
				iReadCard.notFoundSheet();
				break;
			}
		}
	};
}
