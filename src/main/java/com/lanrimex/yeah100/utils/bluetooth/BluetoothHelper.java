/*
 * Keeps one Bluetooth serial link to an answer-sheet reader, from device listing and discovery
 * through connecting, heartbeat checks and parsing the framed replies. connectBluetooth hands
 * bonded devices to IBluetoothSearch.start, and searchBluetooh reports discovered devices through
 * mReceiver. connect(address) starts ClientThread, which opens the socket and then starts
 * ReadThread; ReadThread opens the streams, starts the heartbeat Timer and turns each complete
 * frame into a Handler message. Every listener call goes through handleMessage, so all three
 * listeners must be set before those events arrive. isConn, mReadable, mTiming and the streams are
 * shared by the caller's thread, ClientThread, ReadThread and the Timer thread.
 */
package com.lanrimex.yeah100.utils.bluetooth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lanrimex.yeah100.utils.LogUtil;
import com.lanrimex.yeah100.utils.constant.SheetType;
import com.lanrimex.yeah100.utils.markingsystem.Parse40x16Util;
import com.lanrimex.yeah100.utils.markingsystem.Parse56x16Util;
import com.lanrimex.yeah100.utils.markingsystem.Parse61x16Util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("DefaultLocale")
public class BluetoothHelper {
	public static final String TAG = "BluetoothService";

	/**
	 * 读卡成功
	 */
	protected static final int READ_CARD_SUCCESS = 3;

	/**
	 * 读卡失败
	 */
	protected static final int READ_CARD_FAILURE = 4;

	/**
	 * 未找到答题卡
	 */
	protected static final int NOT_FOUND_SHEET = 5;

	/**
	 * 蓝牙连接错误
	 */
	protected static final int CONN_BLUETOOTH_FAILURE = 1;

	/**
	 * 蓝牙连接状态
	 */
	protected static final int CONN_BLUETOOTH_STATUS = 0;

	/**
	 * SHEET_DATA
	 */
	protected static final String SHEET_DATA = "sheetData";

	/**
	 * SHEET_TYPE
	 */
	protected static final String SHEET_TYPE = "sheetType";


	/**
	 * 要连接的 BluetoothDevice
	 */
	public String mTargetAddress = null;

	/**
	 * Socket 连接
	 */
	private BluetoothConnector.BluetoothSocketWrapper mBluetoothSocket;

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * Taken once in the constructor; every Bluetooth call in this class goes through this adapter.
	 */
	private BluetoothAdapter mBluetoothAdapter;

	/**
	 * 是否已经开启了广播接收器
	 */
	private boolean isOpenBroadcast = false;

	/**
	 * 要连接的设备
	 */
	public BluetoothDevice mConnDevice;

	/**
	 * 标识设备连接状态
	 */
	public boolean isConn = false;

	/**
	 * 是否可读
	 */
	public boolean mReadable = false;

	/**
	 * 是否主动关闭蓝牙连接
	 */
	private boolean isCloseBluetooth = false;

	public boolean isCloseBluetooth() {
		return isCloseBluetooth;
	}

	public void setCloseBluetooth(boolean isCloseBluetooth) {
		this.isCloseBluetooth = isCloseBluetooth;
	}

	/**
	 * Lazily created single instance; it keeps the Context from the first getInstance call.
	 */
	private static BluetoothHelper mBluetoothHelper;

	private BluetoothHelper(Context context) {
		mContext = context;

		// 获取蓝牙适配器
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// 注册广播接收器，接收状态改变的Action
		IntentFilter requestFilter = new IntentFilter(
				BluetoothAdapter.ACTION_STATE_CHANGED);
		// Field initializers run before the constructor body, so mBluetoothChange is already built
		// when it is registered here.
		mContext.registerReceiver(mBluetoothChange, requestFilter);
	}

	/**
	 * 蓝牙状态改变的广播接收器
	 */
	private final BroadcastReceiver mBluetoothChange = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			System.out.println(intent.toString());
			// 蓝牙状态被改变
			if (!mBluetoothAdapter.isEnabled()) {
				// Any state broadcast seen while the adapter is not enabled tears down the link
				// and reports isConn as false.
				closeConnectBluetooth();
			}
		}
	};


	/**
	 * Not synchronized; a later call with another Context still returns the first instance and
	 * keeps that instance's original Context.
	 */
	public static BluetoothHelper getInstance(Context context) {
		if (mBluetoothHelper == null) {
			mBluetoothHelper = new BluetoothHelper(context);
		}
		return mBluetoothHelper;
	}

	/**
	 * 设置读卡回调接口
	 */
	public void setOnReadCardListener(IReadCard iReadCard) {
		this.iReadCard = iReadCard;
	}

	/**
	 * 蓝牙搜索回调接口
	 */
	IBluetoothSearch iBluetoothSearch;

	/**
	 * 设置蓝牙搜索回调接口
	 */
	public void setOnBluetoothSearchListener(IBluetoothSearch iBluetoothSearch) {
		this.iBluetoothSearch = iBluetoothSearch;
	}

	/**
	 * 蓝牙状态回调接口
	 */
	IBluetoothStatus iBluetoothStatus;

	/**
	 * 设置蓝牙状态回调接口
	 */
	public void setOnBluetoothStatusListener(
			IBluetoothStatus iBluetoothStatus) {
		this.iBluetoothStatus = iBluetoothStatus;
	}

	/**
	 * 读取答题卡回调接口
	 */
	IReadCard iReadCard;

	/**
	 * 蓝牙发送命令指令
	 */
	private OutputStream mOutputStream;
	/**
	 * 蓝牙连接数据接收流
	 */
	private InputStream mInputStream;

	/**
	 * 客户端读取数据线程
	 */
	private ReadThread mReadThread;

	/**
	 * mNewDevices is replaced on each ACTION_DISCOVERY_STARTED; mPairedDevices is rebuilt on each
	 * bluetoothInit.
	 */
	private List<BluetoothDevice> mNewDevices;
	private List<BluetoothDevice> mPairedDevices;

	/**
	 * 开启蓝牙
	 */
	private void openBluetooth(Activity act) {
		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		// The result comes back to the Activity under request code 3; nothing here lists devices
		// afterwards, so bonded devices are reported only by a later connectBluetooth call once
		// the adapter is on.
		act.startActivityForResult(enableIntent, 3);
	}

	public void connect(String targetAddress) {
		// Returns immediately; the outcome arrives later as CONN_BLUETOOTH_STATUS on success or
		// CONN_BLUETOOTH_FAILURE with the exception.
		mConnDevice = mBluetoothAdapter.getRemoteDevice(targetAddress);
		ClientThread clientThread = new ClientThread();
		clientThread.start();
	}

	/**
	 * 连接蓝牙
	 */
	public void connectBluetooth(Activity act) {
		if (!isConn) {
			bluetoothInit(act);
		} else {
			Toast.makeText(mContext, "蓝牙已经连接!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 关闭蓝牙连接
	 */
	public void closeConnectBluetooth() {
		// Order matters: shutdownClient clears mReadable before closing the socket, so
		// ReadThread's catch does not run this method a second time. isConn is cleared before the
		// status message, so the listener receives false.
		try {
			if (mBluetoothAdapter != null) {
				mBluetoothAdapter.cancelDiscovery();
			}
			if (isOpenBroadcast) {
				mContext.unregisterReceiver(mReceiver);
				isOpenBroadcast = false;
			}
			this.shutdownClient();
			isConn = false;
			if(mTimer != null){
				// Timer.cancel may be called from one of its own tasks, as happens when the
				// heartbeat reaches -10; the running task finishes and no further ticks run.
				mTimer.cancel();
			}
			handler.sendEmptyMessage(CONN_BLUETOOTH_STATUS);
		} catch (Exception e) {
			// Any failure is logged, and the steps after the failing one are skipped.
			Log.e(TAG, "断开蓝牙连接发生异常", e);
		}
	}

	/**
	 * 停止搜索并关闭广播
	 */
	public void cancleDiscovery() {
		// Does the same discovery teardown as closeConnectBluetooth but leaves the connection
		// open.
		if (mBluetoothAdapter != null) {
			mBluetoothAdapter.cancelDiscovery();
		}
		if (isOpenBroadcast) {
			mContext.unregisterReceiver(mReceiver);
			isOpenBroadcast = false;
		}
	}

	/**
	 * With the adapter off, this only asks to enable it; with it on, it copies the bonded set into
	 * a new list for the search listener.
	 */
	private void bluetoothInit(Activity act) {
		// 如果蓝牙没开,则打开蓝牙
		if (!mBluetoothAdapter.isEnabled()) {
			openBluetooth(act);
		} else { // 如果蓝牙开启， 获取已配对设备
			Set<BluetoothDevice> devices = mBluetoothAdapter
					.getBondedDevices();
			Iterator<BluetoothDevice> iterator = devices.iterator();
			mPairedDevices = new ArrayList<BluetoothDevice>();
			while (iterator.hasNext()) {
				mPairedDevices.add(iterator.next());
			}
			iBluetoothSearch.start(mPairedDevices);
		}
	}

	/**
	 * 是否开启了蓝牙
	 */
	public boolean isOpenBluetooth() {
		return mBluetoothAdapter.isEnabled();
	}

	/**
	 * 查找设备
	 */
	public void searchBluetooh() {
		// 注册Receiver来获取蓝牙设备相关的结果
		IntentFilter requestFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_STARTED);
		// One receiver is registered three times, once per action; a single unregisterReceiver
		// removes all three. isOpenBroadcast records this so that unregister only runs while the
		// receiver is registered.
		mContext.registerReceiver(mReceiver, requestFilter);

		IntentFilter discoveryFilter = new IntentFilter(
				BluetoothDevice.ACTION_FOUND);
		mContext.registerReceiver(mReceiver, discoveryFilter);
		// 注册Receiver来获取蓝牙设备相关的结果
		IntentFilter foundFilter = new IntentFilter(
				BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		mContext.registerReceiver(mReceiver, foundFilter);
		// 寻找蓝牙设备，android会将查找到的设备以广播形式发出去
		mBluetoothAdapter.startDiscovery();
		isOpenBroadcast = true;
	}

	/**
	 * 搜索蓝牙 event发生的广播接收器
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// 获得已经搜索到的蓝牙设备
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				boolean flag = true;
				// ACTION_FOUND can repeat for the same device, so a device is added and reported
				// only if its address is not already in the list. This relies on
				// ACTION_DISCOVERY_STARTED having created mNewDevices.
				for (BluetoothDevice d : mNewDevices) {
					if (d.getAddress().equals(device.getAddress())) {
						flag = false;
						break;
					}
				}
				if (flag) {
					mNewDevices.add(device);
					iBluetoothSearch.found(device);
				}
				// 搜索发现设备时，取得设备的信息；注意，这里有可能重复搜索同一设备
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				// 搜索完成
				iBluetoothSearch.complete(mNewDevices);
			} else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
				mNewDevices = new ArrayList<BluetoothDevice>();// 每次点击查找都清空查找到的设备列表
			}
		}
	};

	/**
	 * 蓝牙sp通信callback Handler主线程
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// The no-argument Handler binds to the Looper of the thread that built the helper, so
		// every listener callback runs on that thread.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case CONN_BLUETOOTH_STATUS: // 连接状态变化
					// Reports the flag's current value: true after ClientThread connects, false
					// after closeConnectBluetooth.
					iBluetoothStatus.connBluetoonthChange(isConn);
					break;
				case CONN_BLUETOOTH_FAILURE: // 失败
					iBluetoothStatus.connBluetoonthFailure(isConn, (Exception) msg.obj);
					break;
				case READ_CARD_SUCCESS: // 成功
					// msg.obj comes from getHandlerMsg: SHEET_DATA maps to the parsed answers and
					// SHEET_TYPE to the matched SheetType.
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) msg.obj;
					Map<String, Object> obj = (Map<String, Object>) map.get(SHEET_DATA);
					SheetType type = (SheetType) map.get(SHEET_TYPE);
					iReadCard.readSuccess(type, obj);
					break;
				case READ_CARD_FAILURE: // "答题卡数据错误.请检测答题卡的状态!)"
					iReadCard.readFailure();
					break;
				case NOT_FOUND_SHEET: // "未找到此答题卡!"
					iReadCard.notFoundSheet();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 发送命令
	 *
	 * @param command 命令
	 */
	public boolean sendCommand(byte[] command) {
		// mOutputStream is set only after ReadThread starts and is cleared in its finally block,
		// so calls made before or after that return false without writing.
		boolean success = false;
		if (mOutputStream != null) {
			try {
				mOutputStream.write(command);
				mOutputStream.flush();
				success = true;
			} catch (IOException e) {
				LogUtil.e("写入命令失败 command = " + command, e);
			}
		}
		return success;
	}

	/**
	 * 蓝牙连接成功客户端线程
	 */
	@SuppressLint("NewApi")
	private class ClientThread extends Thread {

		@Override
		public void run() {
			try {
				// 创建一个Socket连接
				BluetoothConnector bluetoothConnector = new BluetoothConnector(
						mConnDevice, false, mBluetoothAdapter, null);
				// Blocks until the socket connects or throws; any exception becomes the
				// CONN_BLUETOOTH_FAILURE payload and leaves isConn unchanged.
				mBluetoothSocket = bluetoothConnector.connect();
				isConn = true;
				// Set before ReadThread starts so that its loop runs.
				mReadable = true;
				handler.sendEmptyMessage(CONN_BLUETOOTH_STATUS);
				// 连接成功获取数据线程
				mReadThread = new ReadThread();
				mReadThread.start();
			} catch (Exception e) {
				Message msg = handler.obtainMessage(CONN_BLUETOOTH_FAILURE, e);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * 蓝牙sp读写关闭
	 */
	private void shutdownClient() {
		// Cleared first so that the IOException from the closed socket ends ReadThread quietly
		// instead of calling closeConnectBluetooth again.
		mReadable = false;
		if (mInputStream != null) {
			mInputStream = null;
		}
		// BluetoothSocket一旦close后，任何读取其流对象的动作将引起一个IOException。同样，任何写入其流对象的动作，亦会抛出一个IOException。
		if (mBluetoothSocket != null) {
			try {
				mBluetoothSocket.close();
				mBluetoothSocket = null;
			} catch (IOException e) {
				Log.e(TAG, "停止客户端连接发生异常!", e);
			}
		}
	}

	/**
	 * 发送心跳包计时器
	 */
	private  Timer mTimer;

	/**
	 * 判断蓝牙通信是否超时
	 */
	private int mTiming = 20;

	/**
	 * 检测蓝牙连接状态
	 */
	private Timer connStatusListener() {
		// Ticks every 1000 ms starting at once. After a valid frame mTiming is 20. With no further
		// frames, the 20th tick brings it to 0 and DETECTION_MACHINE is then sent every second.
		// Any valid reply resets it to 20; if none comes, the 30th tick reaches -10 and the link
		// is closed.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {

				// 检测机器连接状态
				mTiming--;
				if(mTiming <= 0){
					// 发送检测命令
					sendCommand(BluetoothCommand.DETECTION_MACHINE);
				}
				if(mTiming <= -10){
					// 断开蓝牙连接
					closeConnectBluetooth();
				}
			}
		}, 0, 1000);
		return timer;
	}

	/**
	 * 连接中数据接收线程
	 */
	private class ReadThread extends Thread {

		@Override
		public void run() {
			mTiming = 20;
			int bytes = 0;
			byte buffer[] = new byte[1024];
			List<Byte> totalBytes = new ArrayList<Byte>();
			try {
				mInputStream = mBluetoothSocket.getInputStream();
				mOutputStream = mBluetoothSocket.getOutputStream();
				// 通信连接后启动心跳包发送线程
				if(mTimer != null){
					mTimer.cancel();
				}
				mTimer = connStatusListener();

				// 判断socket连接是否可用，不可用循环结束
				while (mReadable) {
					bytes = mInputStream.read(buffer);
					if (bytes > 0) {
						for (int i = 0; i < bytes; i++) {
							totalBytes.add(buffer[i]);
						}
						// The Byte is widened to int before conversion, so 0x0B gives "b" and 0x0E
						// gives "e". Negative bytes give eight-digit strings that never match. A
						// frame split across reads stays buffered until a chunk ends in 0x0E.
						String start = Integer.toHexString(totalBytes.get(0));
						String end = Integer.toHexString(totalBytes.get(totalBytes.size() - 1));
						if (start.toUpperCase().equals("B") && end.toUpperCase().equals("E")) {

							// 重置超时
							mTiming = 20;

							// The third byte is the payload length, and a well-formed frame is
							// that length plus 4. For example, a 7-byte frame whose third byte is
							// 3 passes (3 == 7 - 4) and is treated as a heartbeat.
							int answerlen = totalBytes.get(2) & 0xff;
							System.out.println(answerlen + ":" + (totalBytes.size() - 4));
							// sp返回发送回来的答案值等长
							if (answerlen == totalBytes.size() - 4) {
								System.out.println(1);
								// sp返回的是心跳信息，不做解析
								if (answerlen == 3) {
									System.out.println(2);
								} else {
									// 有答案返回
									System.out.println(3);
									// Half the length is compared with each SheetType's line count
									// to pick the parser; for example, answerlen 80 gives len 40.
									int len = answerlen / 2;
									// 取出答案信息片段
									List<Byte> body = totalBytes.subList(3, totalBytes.size() - 5);
									if (len == SheetType.S1300_SHEET_56x13.line) {
										// 解析答案
										Map<String, Object> answers = Parse56x16Util.byteToMap(body);
										Message msg = getHandlerMsg(answers, SheetType.S1300_SHEET_56x13);
										handler.sendMessage(msg);
									} else if (len == SheetType.S1300_SHEET_61x13.line) {
										// 解析答案
										Map<String, Object> answers = Parse61x16Util.byteToMap(body);
										Message msg = getHandlerMsg(answers, SheetType.S1300_SHEET_61x13);
										handler.sendMessage(msg);
									} else if (len == SheetType.S1300_SHEET_40x13.line) {
										// 解析答案
										Map<String, Object> answers = Parse40x16Util.byteToMap(body);
										Message msg = getHandlerMsg(answers, SheetType.S1300_SHEET_40x13);
										handler.sendMessage(msg);
									} else {
										// 未找到匹配的答题卡类型
										handler.sendEmptyMessage(NOT_FOUND_SHEET);
									}
								}
							} else {
								System.out.println(4);
								handler.sendEmptyMessage(READ_CARD_FAILURE);
							}
							// Every complete frame is discarded after handling, whether it was
							// parsed, rejected or a heartbeat.
							totalBytes.clear(); // 清空本次存存放的数据
						}
						// 如果返回的数据不是以"B"开头的情况下，清空本地的缓存数据
						if (!start.toUpperCase().equals("B")) {
							// A buffer that does not start with 0x0B can never become a frame, so
							// it is dropped; one that starts correctly but lacks the end byte is
							// kept to collect more data.
							totalBytes.clear();
						}
					}
				}
			} catch (IOException e) {
				// 连接已断开，结束读取
				if (mReadable) {
					// An IOException while mReadable is still true means the link dropped without
					// shutdownClient being called, so the connection is torn down and the change
					// is reported.
					closeConnectBluetooth();
				}
			} finally {
				try {
					// Closes and clears both streams so that sendCommand returns false after the
					// reader ends.
					if (mInputStream != null) {
						mInputStream.close();
						mInputStream = null;
					}
					if (mOutputStream != null) {
						mOutputStream.close();
						mOutputStream = null;
					}
				} catch (IOException e) {
					Log.e(TAG, "关闭输入流mInputStream异常", e);
				}
			}
		}

		/**
		 * 组装handler数据
		 * @param map 数据集合
		 * @param type 答题卡类型
		 * @return 返回消息
		 */
		private Message getHandlerMsg(Map<String,Object> map,SheetType type){
			// Packs the parsed answers and sheet type under the keys that handleMessage unpacks
			// for READ_CARD_SUCCESS.
			Map<String,Object> msgMap = new HashMap<String,Object>();
			msgMap.put(SHEET_DATA, map);
			msgMap.put(SHEET_TYPE, type);
			Message msg = handler.obtainMessage(READ_CARD_SUCCESS, msgMap);
			return msg;
		}
	}
}
