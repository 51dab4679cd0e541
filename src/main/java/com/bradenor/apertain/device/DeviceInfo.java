package com.bradenor.apertain.device;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Patterns;

import com.bradenor.apertain.ApertainFactory;
import com.bradenor.apertain.util.ApertainUtil;
import com.bradenor.apertain.util.DigestUtil;

import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * <code>DeviceInfo</code> collects all the information about the device and its state
 * 	 
 */
public class DeviceInfo {
	private static final String TAG = "DeviceInfo";
	
	// Device Information
	private String deviceUniqueID = "";
	private String deviceID = "";
	private String userName = "";
	private String userEMail = "";
	private String phoneNumber = "";
	private String deviceUniqueNumber = "";
	private String userAppSignature = "";
	private String deviceModel = "";
	private String deviceBrand = "";
	private String deviceAndroidVersion = "";
	private String deviceCPUABI = "";
	private String deviceManufacturer = "";
	private String deviceSerial = "";
	private String deviceTimeZone = "";
	private String deviceTimeZoneID = "";
	private String apertainVersionCode = "";
	private String apertainVersionName = "";
	private Context context = null;
	
	/**
	 * <code>DeviceInfo</code> class constructor
	 * 
	 * @param context Activity Context
	 */
	public DeviceInfo(Context context) {
		this.context = context;
		
		// Fetching Essential Entities
		userEMail = fetchEmail();
		phoneNumber = fetchPhoneNumber();
		// Copied once here. Later changes to the factory field are seen only if
		// setUserAppSignature is called.
		userAppSignature = ApertainFactory.userAppSignature;
		generateDeviceUniqueID();
		getApertainVersion();
	}
	
	/**
	 * <code>fetchEmail</code> Method to fetch the USER email address from the return Accounts in phone
	 * @return First of the email address (User's email address)
	 */
	private String fetchEmail() {
		// Also stores ANDROID_ID in deviceID, before anything else, so it is set even if listing
		// accounts fails. Returns the first account name matching the email pattern, or an empty
		// string when none matches or the lookup throws.
		String toRet = "";
		try {
			deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Pattern emailPattern = Patterns.EMAIL_ADDRESS;
			Account[] accounts = AccountManager.get(context).getAccounts();
			for (Account account: accounts) {
				String accountName = account.name;
				if (emailPattern.matcher(accountName).matches()) {
					String possibleEmail = accountName;
					// Later matching accounts are skipped, so account order decides which address
					// is used.
					if (toRet.length() > 0) {
						// Already one email address captured from return accounts
						continue;
					}
					if (possibleEmail.length() > 0) {
						toRet = possibleEmail;
					}
				}
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Exception while fetching the email address from Device :: "+e.getMessage(), e);
		}
		return toRet;
	}
	
	/**
	 * <code>fetchPhoneNumber</code> method to fetch the phone number from return TelephoneManager
	 * @return Phone Number
	 */
	private String fetchPhoneNumber() {
		// Besides the phone number, this fills the device number, build fields, time zone and
		// userName. Line number and device ID are read only when checkPermission reports READ_SMS;
		// otherwise both stay empty. The phone number returned is empty rather than null.
		String toRet = null;
		try {
			TelephonyManager mTelephonyMgr = null;
			try {
				boolean permissionAllowed = ApertainUtil.checkPermission(context, Manifest.permission.READ_SMS);
				if (permissionAllowed) {
					mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					toRet = mTelephonyMgr.getLine1Number();
					deviceUniqueNumber = mTelephonyMgr.getDeviceId();
				}
				else {
					if (ApertainUtil.isDebug())
						Log.d(TAG, "App doesn't have READ_SMS Permission");
				}
			}
			catch (Exception ee) {
				Log.e(TAG, "Exception while fetching data from TelephonyManager :: "+ee.getMessage(), ee);
			}
			if (toRet == null) {
				toRet = "";
			}
			if (deviceUniqueNumber == null) {
				deviceUniqueNumber = "";
			}
			deviceAndroidVersion = Build.VERSION.RELEASE;
			deviceModel = Build.MODEL;
			deviceManufacturer = Build.MANUFACTURER;
			deviceCPUABI = Build.CPU_ABI;
			deviceBrand = Build.BRAND;
			deviceSerial = Build.SERIAL;
			TimeZone tz = TimeZone.getDefault();
			// This is the short standard-time name, e.g. "PST" for ID "America/Los_Angeles", even
			// while daylight time is in effect.
			deviceTimeZone = tz.getDisplayName(false, TimeZone.SHORT);
			deviceTimeZoneID = tz.getID();
			userName = ApertainFactory.getUserName();
			// Needs userEMail, so fetchEmail must run before this method.
			if (userName == null || userName.length() <= 0) {
				userName = userEMail;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Exception while collectiong device info :: "+e.getMessage(), e);
		}
		return toRet;
	}
	
	/**
	 * <code>generateDeviceUniqueID</code> method to generate unique id of the device that is passed
	 * to the server
	 */
	private void generateDeviceUniqueID() {
		// Reset first, so a thrown or null digest leaves an empty ID.
		deviceUniqueID = "";
		// Example: deviceID "a1b2", device number "3569" and serial "XY12" give "a1b2:3569.XY12".
		// Without READ_SMS the middle is empty, giving "a1b2:.XY12", so granting the permission
		// later changes the ID.
		String generateDeviceUniqueID = deviceID+":"+deviceUniqueNumber+"."+deviceSerial;
		DigestUtil dgUtil = new DigestUtil();
		try {
			deviceUniqueID = dgUtil.sha512Digest(generateDeviceUniqueID);
		}
		catch (Exception ee) {
			Log.e(TAG, "Exception while generating app unique id :: "+ee.getMessage(), ee);
		}
		if (deviceUniqueID == null) {
			deviceUniqueID = "";
		}
	}
	
	/**
	 * <code>getApertainVersion</code> method to set the apertain library version attributes
	 */
	private void getApertainVersion() {
		// These fixed values are reported as apertainVersionCode and apertainVersionName in
		// getData.
		apertainVersionCode = "2014122601";
		apertainVersionName = "1.2.4";
	}
	
	/**
	 * <code>getDeviceUniqueID</code> method to get the unique device id
	 * @return Value of Device Unique Id
	 */
	public String getDeviceUniqueID() {
		return deviceUniqueID;
	}
	
	/**
	 * <code>getDeviceID</code> Method to get ANDROID_ID of Device
	 * @return Value of Device ID
	 */
	public String getDeviceID() {
		return deviceID;
	}
	
	/**
	 * <code>getUserName</code> Method to get the name of the user
	 * @return Name of the user
	 */
	public String getUserName() {
		return userName;
	}
	
	/**
	 * <code>getUserEMail</code> Method to get the email address of the user
	 * @return Email address of the user
	 */
	public String getUserEMail() {
		return userEMail;
	}
	
	/**
	 * <code>getPhoneNumber</code> method to get the Phone Number
	 * @return Value of the Phone Number
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}
	
	/**
	 * <code>getDeviceUniqueNumber</code> method to get the unique number of the device
	 * @return Unique Number of the Device
	 */
	public String getDeviceUniqueNumber() {
		return deviceUniqueNumber;
	}
	
	/**
	 * <code>getUserAppSignature</code> method to get user app signature
	 * @return User Application Signature
	 */
	public String getUserAppSignature() {
		return userAppSignature;
	}
	
	/**
	 * <code>setUserAppSignature</code> method to set user app signature
	 * @param userAppSignature Signature of the Application
	 */
	public void setUserAppSignature(String userAppSignature) {
		this.userAppSignature = userAppSignature;
	}
	
	/**
	 * <code>getDeviceModel</code> method to get the model of the device
	 * @return Model of the Device
	 */
	public String getDeviceModel() {
		return deviceModel;
	}
	
	/**
	 * <code>getDeviceBrand</code> method to get the brand of the device
	 * @return Brand of the Device
	 */
	public String getDeviceBrand() {
		return deviceBrand;
	}
	
	/**
	 * <code>getDeviceAndroidVersion</code> method to get the android version of the device
	 * @return Android version of the Device
	 */
	public String getDeviceAndroidVersion() {
		return deviceAndroidVersion;
	}
	
	/**
	 * <code>getDeviceCPUABI</code> method to get the cpu abi of the device
	 * @return CPU ABI of the Device
	 */
	public String getDeviceCPUABI() {
		return deviceCPUABI;
	}
	
	/**
	 * <code>getDeviceManufacturer</code> method to get the manufacturer of the device
	 * @return Manufacturer of the Device
	 */
	public String getDeviceManufacturer() {
		return deviceManufacturer;
	}
	
	/**
	 * <code>getDeviceSerial</code> method to get the serial number of the device
	 * @return Serial Number of the Device
	 */
	public String getDeviceSerial() {
		return deviceSerial;
	}
	
	/**
	 * <code>getDeviceTimeZone</code> method to get the timezone of the device
	 * @return Timezone of the Device
	 */
	public String getDeviceTimeZone() {
		return deviceTimeZone;
	}
	
	/**
	 * <code>getDeviceTimeZoneID</code> method to get the timezone ID of the device
	 * @return Timezone ID of the Device
	 */
	public String getDeviceTimeZoneID() {
		return deviceTimeZoneID;
	}
	
	/**
	 * <code>getApertainVersionName</code> method to get the apertain library version name
	 * @return Apertain Library Version Name
	 */
	public String getApertainVersionName() {
		return apertainVersionName;
	}
	
	/**
	 * <code>getApertainVersionCode</code> method to get the apertain library version code
	 * @return Apertain Library Version Code
	 */
	public String getApertainVersionCode() {
		return apertainVersionCode;
	}
	
	/**
	 * <code>getData</code> method to get the device info object as serialized string
	 * @return Serialized String of the DeviceInfo
	 */
	public String getData() {
		// Each field is sent under its own name. A failing put is logged, and the keys added
		// before it are still returned.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceUniqueID", deviceUniqueID);
			jsonObject.put("deviceID", deviceID);
			jsonObject.put("userName", userName);
			jsonObject.put("userEMail", userEMail);
			jsonObject.put("phoneNumber", phoneNumber);
			jsonObject.put("deviceUniqueNumber", deviceUniqueNumber);
			jsonObject.put("userAppSignature", userAppSignature);
			jsonObject.put("deviceModel", deviceModel);
			jsonObject.put("deviceBrand", deviceBrand);
			jsonObject.put("deviceAndroidVersion", deviceAndroidVersion);
			jsonObject.put("deviceCPUABI", deviceCPUABI);
			jsonObject.put("deviceManufacturer", deviceManufacturer);
			jsonObject.put("deviceSerial", deviceSerial);
			jsonObject.put("deviceTimeZone", deviceTimeZone);
			jsonObject.put("deviceTimeZoneID", deviceTimeZoneID);
			jsonObject.put("apertainVersionCode", apertainVersionCode);
			jsonObject.put("apertainVersionName", apertainVersionName);
		}
		catch (Exception ee) {
			Log.e(TAG, "Exception while creating jsonobject serialization of the Device Info Object :: "+ee.getMessage(), ee);
		}
		return jsonObject.toString();
	}
	
	/**
	 * <code>toString</code> method is overriden to get the information of device in the form of serialized string
	 * using getData() method
	 */
	@Override
	public String toString() {
		return getData();
	}
	
	/**
	 * <code>destroy</code> method to destroy all the variables in the class
	 */
	public void destroy() {
		context = null;
	}
}
