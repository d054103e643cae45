/*
 * Keeps a process-wide device list in the static IpcList, reached through the eager singleton, and
 * persists it as a JSON array string in SharedPreferences. lgLoadDevList clears the list and
 * rebuilds it entry by entry through AddDev with saving turned off. AddDev and DelDev change the
 * list and then save it, and lgDestroyLsit saves before destroying and emptying it. The IpcList
 * monitor guards every list access. Save, load and destroy also hold the manager's monitor, taken
 * before the list lock. The last selected DID is stored in a separate preferences file.
 */
package com.ixviVan;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.lgUtil.LgFile;
import com.lgUtil.MD5Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class lxManager {

	/**
	 * This name serves both as the SharedPreferences file name and as the key inside it.
	 */
	public static final String elxIpcListKey = "elxIpcListKey"; 		// 信息列表存储key
	public static final String elxLastSelectedDID = "elxLastSelectedDID"; // 信息 DID 存储key
	private static final String TAG = "lxManager";
	// 设备列表
	public static final List<lxIpc> IpcList = new ArrayList<lxIpc>();
	// DID列表
	public static final List<String> DidList = new ArrayList<String>();
	private static final lxManager SingleClass = new lxManager();
	// 当前选择的设备
	public lxIpc mIpc = null;

	// 获取实例
	public static lxManager getInstance() {
		return SingleClass;
	}

	// 设置网络回调接口信息
	public void lgSetInterface(lxIpc.Callback lxback) {
		// Only devices present now get the callback, so devices added later keep their own
		// Interface.
		synchronized (IpcList){
			for(lxIpc lxIpc : IpcList) {
				if(lxIpc == null) {
					continue;
				}
				lxIpc.Interface = lxback;
			}
		}
	}

	/**
	 * 通过 IMEI 获取设备是否存在
	 */
	public int lgCheckDevExsit(String Imei)
	{
		// Returns -1 for a null or empty IMEI, 1 when a device has it and 0 otherwise.
		if (Imei == null || Imei.equals(""))
			return -1;

		synchronized(IpcList)
		{
			for (lxIpc item : IpcList) {
				if (    item != null
						&& item.getIMEI() != null
						&& item.getIMEI().equals(Imei)) {

					return 1;
				}
			}
		}
		return 0;
	}

	// 根据 标识符 Idx 从设备列表中获取 IPC
	public lxIpc getItem(int location) {

		synchronized (IpcList) {
			// A negative or too-large index returns null instead of throwing.
			if (IpcList.size() <= 0
					|| location < 0) {
				return null;
			}

			if (IpcList.size() > location) {
				return IpcList.get(location);
			}
		}
		return null;
	}

	// 通过 did 获取 IPC
	public lxIpc getItem(String did) {
		if (TextUtils.isEmpty(did)){
			return null;
		}

		synchronized (IpcList) {
			for (lxIpc g : IpcList) {
				// The match is an exact DID comparison, and the first match wins.
				if (did.equals(g.getDid())) {
					return g;
				}
			}
		}
		return null;
	}

	/**
	 * 删除设备
	 * @context  当前的 Context
	 * @did  	 要删除设备的 did
	 */
	public int DelDev(Context context, String did) {

		// Returns -1 for bad arguments, 1 when a device was removed and 0 when no DID matched.
		if (context == null ||
				did == null || did.equals("")) {
			return -1;
		}

		int Ret = 0;
		synchronized(IpcList) {
			for (lxIpc lxIpc : IpcList) {

				if (lxIpc == null || lxIpc.getDid() == null || !lxIpc.getDid().equals(did)) {
					continue;
				}

				LgFile.deleteFile(lxIpc.getQRCodePath());
				LgFile.deleteFile(lxIpc.getDevThumPath());

				if (lxIpc.mlgDb != null) {
					if(lxIpc.mlgDb.isOpen()) {
						// 如果一直处理默认打开状态
						lxIpc.mlgDb.Close();
					}

					lxIpc.mlgDb.DeleteDatabase(context, lxIpc.getDid());
				}

				// The current selection is cleared so it never points at a removed device.
				if (mIpc != null && did.equals(mIpc.getDid())) {
					mIpc = null;
				}

				lxIpc.Destroy(context);
				// Removing inside the for-each is only sound because the break follows at once;
				// continuing the loop would throw ConcurrentModificationException.
				IpcList.remove(lxIpc);
				Ret = 1;
				break;
			}
		}

		if (Ret == 1) {
			lgSaveDevList(context);
		}

		return Ret;
	}
	
	/**
	 * 添加设备
	 * @context 当前的 Context
	 * @did 	要添加设备的 did
	 * @IMEI	要添加设备的 IMEI
	 * @Pwd		要添加设备的 pwd
	 * @add 	是否写入文件，true 是，false 否
	 */
	public int AddDev(Context context, String did, String IMEI, String Pwd, boolean add) {

		// Delegates with no name, 4G address or phone, and push turned off.
		return AddDev(context, did, IMEI, Pwd, null, null, null, false, add);
	}

	/**
	 * 添加设备
	 */
	public int AddDev(Context context, String did, String IMEI, String Pwd, String Name, String m4GAddr, String PhoneNum, boolean IsPushMsg, boolean add)
	{
		// Duplicates are judged by IMEI, not by DID. Returns -1 for bad arguments, 0 when the IMEI
		// exists and 1 when the device is added.
		if(context == null
				|| did == null
				|| IMEI == null
				|| did.equals("")) {
			return -1;
		}

		int Ret = 1;
		synchronized(IpcList) {
			for (lxIpc item : IpcList) 
			{
				if (item != null && item.getIMEI() != null && item.getIMEI().equals(IMEI)) {
					Ret = 0;
					break;
				}
			}

			if (Ret == 1) {
				// 没找到就添加设备
				IpcList.add(new lxIpc(context, did, IMEI, Pwd, Name, m4GAddr, PhoneNum, IsPushMsg));
			}
		}

		// Saved after the list lock is let go, as DelDev does: lgSaveDevList locks the manager and
		// then the list, so saving under the list lock could deadlock with the load and destroy
		// methods. Loading passes false so the stored list is not rewritten while it is being read.
		if (Ret == 1 && add) {
			lgSaveDevList(context);
		}

		return Ret;
	}



	/**
	 * This overload detects duplicates by DID instead of IMEI and always saves after an addition.
	 */
	public int AddDev(Context context, lxIpc ipc)
	{
		if(context == null
				|| ipc == null 
				|| ipc.getDid() == null 
				|| ipc.getDid().equals("")) {
			return -1;
		}
		
		int Ret = 1;
		synchronized(IpcList) {
			for (lxIpc item : IpcList) {
				if(item != null && item.getDid() != null && item.getDid().equals(ipc.getDid())) {
					Ret = 0;
					break;
				}
			}

			if(Ret == 1) {
				IpcList.add(ipc);
			}
		}

		if(Ret == 1) {
			// Outside the list lock, for the same lock order as the other overload.
			lgSaveDevList(context);
		}
		
		return Ret;
	}

	/**
	 * sharedPreference  无序存储 和其他用户均没关系
	 */
	synchronized public void lgSaveDevList(Context context) {

		// Entries with a null or empty DID are left out of the stored array.
		try {
			SharedPreferences sp = context.getSharedPreferences(
					elxIpcListKey, Context.MODE_PRIVATE);
			JSONArray iplist = new JSONArray();
			synchronized (IpcList) {

				for (lxIpc lxIpc : IpcList) {

					if(   lxIpc.getDid() == null 
							|| lxIpc.getDid().equals("")) {
						continue;
					}

 					JSONObject val = new JSONObject();

					val.put("eDidKey", lxIpc.getDid());
					val.put("eIMEIKey", lxIpc.getIMEI());
					val.put("ePwdKey", lxIpc.getPwd());
					val.put("eNameKey", lxIpc.getName());
					val.put("eServerAddrKey", lxIpc.getServerAddr());
					val.put("eDevTypeKey", lxIpc.getDevtype());
					// lgLoadDevList passes the stored password through MD5Util.MD5D when this flag
					// is false or absent.
					val.put("eEncrypedKey", lxIpc.isEncryped());
					val.put("e4GUrlKey", lxIpc.mLogin.m4GAddr);
					val.put("ePhoneKey", lxIpc.mLogin.PhoneNum);
					val.put("ePushMsgKey", lxIpc.IsPushMsg);

					iplist.put(val);        //列表中追加值
					Log.w(TAG, "1设备列表保存:" + lxIpc.getDid());
				}
			}

			SharedPreferences.Editor ed = sp.edit();
			// The whole array replaces the previous value, and commit writes synchronously and
			// returns the success flag that is logged.
			ed.putString(elxIpcListKey, iplist.toString());
			Log.d(TAG, "设备列表保存:" + ed.commit());

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	synchronized public void lgLoadDevList(Context context) {

		try {
			SharedPreferences sp = context.getSharedPreferences(
					elxIpcListKey, Context.MODE_PRIVATE);
			// When nothing is stored, this falls back to an empty array. If parsing fails here,
			// the list is left as it was, because clear has not run yet.
			JSONArray iplist = new JSONArray(sp.getString(elxIpcListKey, "[]"));
			synchronized (IpcList) {
				IpcList.clear();
			}
			for(int i = 0; i < iplist.length(); i++) {
				JSONObject jo = iplist.getJSONObject(i);
				String sDid = null;
				if(jo != null && jo.has("eDidKey")) {
					sDid = jo.getString("eDidKey"); 
				}
				// Fallbacks chain: the IMEI defaults to the DID and the name to the IMEI, so an
				// entry holding only eDidKey "A1" gets IMEI "A1" and name "A1".
				String sIMEI = sDid;
				if(jo != null && jo.has("eIMEIKey")) {
					sIMEI = jo.getString("eIMEIKey"); 
				}
				String sPwd = "";
				if(jo != null && jo.has("ePwdKey")) {
					sPwd = jo.getString("ePwdKey");
				}

				String iNameBuf = sIMEI;
				if(jo != null && jo.has("eNameKey")) {
					iNameBuf = jo.getString("eNameKey");
				}

				if(jo != null && jo.has("eServerAddrKey")) {
					jo.getString("eServerAddrKey");         
				}
				String mDevType = null;
				if(jo != null && jo.has("eDevTypeKey")) {
					mDevType = jo.getString("eDevTypeKey");
				}

				Log.d(TAG, "devid " + sDid + " devtype " + mDevType);

				String m4GUrl = null;
				if(jo != null && jo.has("e4GUrlKey")) {
					m4GUrl = jo.getString("e4GUrlKey");         
				}

				String Phone = null;
				if(jo != null && jo.has("ePhoneKey")) {
					Phone = jo.getString("ePhoneKey");         
				}

				boolean IsEnCry = false;
				if(jo != null && jo.has("eEncrypedKey")) {
					IsEnCry = jo.getBoolean("eEncrypedKey");         
				}

				boolean IsPushMsg = false;
				if(jo != null && jo.has("ePushMsgKey")) {
					IsPushMsg = jo.getBoolean("ePushMsgKey");
				}

				// Entries without a DID are skipped. A repeated IMEI is also skipped, because
				// AddDev rejects it.
				if(sDid != null && !sDid.equals("")) {
					if(!IsEnCry) {
						sPwd = MD5Util.MD5D(sPwd);
					}
					// The device type goes back to the per-IMEI userdata, from which lxIpc rebuilds
					// getDevtype() and, through serverAddressByUserData, getServerAddr().
					if(!TextUtils.isEmpty(mDevType)) lxIpc.Cloud.setUserdata(context, "userdata2", mDevType, sIMEI);
					AddDev(context, sDid, sIMEI, sPwd, iNameBuf, m4GUrl, Phone, IsPushMsg, false);
					Log.w(TAG, "设备列表读取 Name:" + iNameBuf + "  Did:" + sDid + "  Push:" + (IsPushMsg ? 1 : 0) + "  Phone:" + Phone + " Url:" + m4GUrl);
				}
			}    
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	synchronized public void lgDestroyLsit(Context context) {
		// Saving first keeps the stored list intact after the in-memory list is emptied.
		lgSaveDevList(context);

		synchronized(IpcList) {
			Iterator<lxIpc> ilxIpc = IpcList.iterator();
			while(ilxIpc.hasNext()) {
				lxIpc lxIpc = ilxIpc.next();

				if(lxIpc != null) {
					lxIpc.Destroy(context);
				}

				// The iterator's remove avoids ConcurrentModificationException while emptying the
				// list.
				ilxIpc.remove();
			}
		}
	}


	/**
	 * 判断设备是否存在
	 */
	synchronized public boolean lgCheckDevExsit(ArrayList<String> DidList, String Did) {
		// The parameter shadows the static DidList, so only the list passed in is searched. A null
		// or empty list, or an empty DID, returns false.
		if(DidList != null 
				&& DidList.size() > 0 
				&& Did != null
				&& !Did.equals("")) {
			for(String item : DidList) {
				if(item != null && item.equals(Did)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 读取设备列表
	 */
	synchronized public List<String> lgReadDevDidList(Context context) {
		// Returns null for a null context or unparsable storage and an empty list when nothing is
		// stored. Empty-string DIDs are kept, and only entries with no DID are skipped.
		List<String> DidList = null;
		if(context == null) {
			return DidList;
		}

		try {
			SharedPreferences sp = context.getSharedPreferences(
					elxIpcListKey, Context.MODE_PRIVATE);
			JSONArray iplist = new JSONArray(sp.getString(elxIpcListKey, "[]"));
			DidList = new ArrayList<String>();
			for(int i = 0; i < iplist.length(); i++) {
				JSONObject jo = iplist.getJSONObject(i);
				String sDid = null;
				if(jo != null && jo.has("eDidKey")) {
					sDid = jo.getString("eDidKey"); 
				}

				if(sDid != null) {
					DidList.add(sDid);
				}
			}    
		} catch (JSONException e) {
			e.printStackTrace();
			DidList = null;
		}
		return DidList;
	}

	public String lgGetLastOperateDID(Context context) {

		SharedPreferences sp = context.getSharedPreferences(
				elxLastSelectedDID, Context.MODE_PRIVATE);
		// Returns null when no DID has been saved yet.
		return sp.getString(elxLastSelectedDID, null);
	}

	public void lgSetLastOperateDID(Context context, String did) {

		SharedPreferences sp = context.getSharedPreferences(
				elxLastSelectedDID, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(elxLastSelectedDID, did);
		// commit writes synchronously, and a null DID clears the stored value.
		editor.commit();
	}
}
