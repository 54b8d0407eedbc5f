package com.belrifen.dev.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PrintException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * class to manipulate hardware devices
 */
public class HardwareUtility {

	/**
	 * Search for a native Android Contact by phone number
	 * @param packageContext
	 * @param phoneNumber
	 * @return contact id if successful, -1 if unsuccessful
	 */
	public static int searchNativeContact( Context packageContext, String phoneNumber ){
		DebugLog.w( packageContext, "searchNativeContact phoneNumber:"+(phoneNumber!=null?phoneNumber:"NULL")+"***" );
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				try {
					if ( phoneNumber != null ){
						if ( phoneNumber.trim().matches( "[+0-9]+" ) ){
							final String[] projection = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME };
							final Uri contactUri = Uri.withAppendedPath( PhoneLookup.CONTENT_FILTER_URI, Uri.encode( phoneNumber.trim() ) );
							final Cursor cursor = packageContext.getApplicationContext().getContentResolver().query( contactUri, projection, null, null, null );
							if ( cursor != null ){
								try {
								if ( cursor.getCount() > 0 ){
									cursor.moveToFirst();
									final int id = cursor.getInt( cursor.getColumnIndex( PhoneLookup._ID ) );
									final String displayName = cursor.getString( cursor.getColumnIndex( PhoneLookup.DISPLAY_NAME ) );
									DebugLog.w( packageContext, "searchNativeContact cursorCount:" + cursor.getCount() + "|contactId:" + id + "|displayName:" + displayName + "***" );
									for ( int i=0; i<cursor.getCount(); i++ ){
										cursor.moveToPosition( i );
										DebugLog.w( packageContext, "searchNativeContact contactId:" + cursor.getInt( cursor.getColumnIndex( PhoneLookup._ID ) ) + "|displayName:" + cursor.getString( cursor.getColumnIndex( PhoneLookup.DISPLAY_NAME ) ) + "***" );
									}
									return id;
								}
								} finally {
									cursor.close();
								}
							}
						}
					}
				} catch ( SecurityException se ){
					PrintException.print( packageContext, se );
				} catch ( Exception e ){
					PrintException.print( packageContext, e );
				}
			}
		}
		return ( -1 );
	}
	
	/**
	 * Add a native Android Contact
	 * @param packageContext
	 * @param firstName
	 * @param lastName
	 * @param phoneNumber
	 * @param emailAddress
	 * @param profilePicture 
	 */
	public static void addNativeContact( Context packageContext, String firstName, String lastName, String phoneNumber, String emailAddress, Bitmap profilePicture ){
		DebugLog.w( packageContext, "addNativeContact firstName:"+(firstName!=null?firstName:"NULL")+"|lastName:"+(lastName!=null?lastName:"NULL")+"|phoneNumber:"+(phoneNumber!=null?phoneNumber:"NULL")+"|emailAddress:"+(emailAddress!=null?emailAddress:"NULL")+"|bitmap:"+(profilePicture!=null?"OK":"NULL")+"***" );
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				try {
					final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					ops.add(
						ContentProviderOperation.newInsert(
							ContactsContract.RawContacts.CONTENT_URI
						)
						.withValue(
							ContactsContract.RawContacts.ACCOUNT_TYPE,
							null
						)
						.withValue(
							ContactsContract.RawContacts.ACCOUNT_NAME,
							null
						)
						.build()
					); // with null account type/name, this is a phone only contact
					
					if ( firstName != null && lastName != null ){
						ops.add(
							ContentProviderOperation.newInsert(
								ContactsContract.Data.CONTENT_URI
							)
							.withValueBackReference(
								ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
								0
							)
							.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
							)
							.withValue(
								ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								firstName
							)
							.withValue(
								ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
								lastName
							)
							.build()
						);
					}
					
					if ( phoneNumber != null ){
						if ( phoneNumber.trim().matches( "[+0-9]+" ) ){
							ops.add(
								ContentProviderOperation.newInsert(
									ContactsContract.Data.CONTENT_URI
								)
								.withValueBackReference(
									ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
									0
								)
								.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
								)
								.withValue(
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									phoneNumber.trim()
								)
								.withValue(
									ContactsContract.CommonDataKinds.Phone.TYPE,
									ContactsContract.CommonDataKinds.Phone.TYPE_HOME
								)
								.build()
							);
						}
					}
					
					if ( emailAddress != null ){
						if ( emailAddress.trim().matches( "[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}" ) ){
							ops.add(
								ContentProviderOperation.newInsert(
									ContactsContract.Data.CONTENT_URI
								)
								.withValueBackReference(
									ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
									0
								)
								.withValue(
									ContactsContract.Data.MIMETYPE,
									ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
								)
								.withValue(
									ContactsContract.CommonDataKinds.Email.DATA,
									emailAddress.trim()
								)
								.withValue(
									ContactsContract.CommonDataKinds.Email.TYPE,
									ContactsContract.CommonDataKinds.Email.TYPE_HOME
								)
								.build()
							);
						}
					}
					
					if ( profilePicture != null ){
						ops.add(
							ContentProviderOperation.newInsert(
								ContactsContract.Data.CONTENT_URI
							)
							.withValueBackReference(
								ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID,
								0
							)
							.withValue(
								ContactsContract.Data.MIMETYPE,
								ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
							)
							.withValue(
								ContactsContract.CommonDataKinds.Photo.PHOTO,
								Utilities.getByteArrayFromBitmap( profilePicture, Bitmap.CompressFormat.JPEG )
							)
							.build()
						);
					}
					packageContext.getApplicationContext().getContentResolver().applyBatch( ContactsContract.AUTHORITY, ops );
				} catch ( SecurityException se ){
					PrintException.print( packageContext, se );
				} catch ( Exception e ){
					PrintException.print( packageContext, e );
				}
			}
		}
	}
	
	/**
	 * edit a pre-existing native Android Contact
	 * @param packageContext
	 * @param contactId
	 * @param firstName
	 * @param lastName
	 * @param phoneNumber
	 * @param emailAddress
	 * @param profilePicture 
	 */
	public static void editNativeContact( Context packageContext, int contactId, String firstName, String lastName, String phoneNumber, String emailAddress, Bitmap profilePicture ){
		DebugLog.w( packageContext, "editNativeContact contactId:"+contactId+"|firstName:"+(firstName!=null?firstName:"NULL")+"|lastName:"+(lastName!=null?lastName:"NULL")+"|phoneNumber:"+(phoneNumber!=null?phoneNumber:"NULL")+"|emailAddress:"+(emailAddress!=null?emailAddress:"NULL")+"|bitmap:"+(profilePicture!=null?"OK":"NULL")+"***" );
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				try {
					final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					
					if ( firstName != null && lastName != null ){
						final String selection = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + "= ?";
						final String[] args = { String.valueOf( contactId ), ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
						ops.add(
							ContentProviderOperation.newUpdate(
								ContactsContract.Data.CONTENT_URI
							)
							.withSelection(
								selection, args
							)
							.withValue(
								ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
								firstName
							)
							.withValue(
								ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
								lastName
							)
							.build()
						);
					}
					
					if ( phoneNumber != null ){
						if ( phoneNumber.trim().matches( "[+0-9]+" ) ){
							final String selection = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + "= ?";
							final String[] args = { String.valueOf( contactId ), ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE };
							ops.add(
								ContentProviderOperation.newUpdate(
									ContactsContract.Data.CONTENT_URI
								)
								.withSelection(
									selection,
									args
								)
								.withValue(
									ContactsContract.CommonDataKinds.Phone.NUMBER,
									phoneNumber.trim()
								)
								.withValue(
									ContactsContract.CommonDataKinds.Phone.TYPE,
									ContactsContract.CommonDataKinds.Phone.TYPE_HOME
								)
								.build()
							);
						}
					}
					
					if ( emailAddress != null ){
						if ( emailAddress.trim().matches( "[A-Za-z0-9._+]+@([A-Za-z0-9]+\\.){1,3}[A-Za-z]{2,12}" ) ){
							final String selection = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + "= ?";
							final String[] args = { String.valueOf( contactId ), ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE };
							ops.add(
								ContentProviderOperation.newUpdate(
									ContactsContract.Data.CONTENT_URI
								)
								.withSelection(
									selection,
									args
								)
								.withValue(
									ContactsContract.CommonDataKinds.Email.DATA,
									emailAddress.trim()
								)
								.withValue(
									ContactsContract.CommonDataKinds.Email.TYPE,
									ContactsContract.CommonDataKinds.Email.TYPE_HOME
								)
								.build()
							);
						}
					}
					
					if ( profilePicture != null ){
						final String selection = ContactsContract.Data.CONTACT_ID + "= ? AND " + ContactsContract.Data.MIMETYPE + "= ?";
						final String[] args = { String.valueOf( contactId ), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE };
						ops.add(
							ContentProviderOperation.newUpdate(
								ContactsContract.Data.CONTENT_URI
							)
							.withSelection(
								selection,
								args
							)
							.withValue(
								ContactsContract.CommonDataKinds.Photo.PHOTO,
								Utilities.getByteArrayFromBitmap( profilePicture, Bitmap.CompressFormat.JPEG )
							)
							.build()
						);
					}
					packageContext.getApplicationContext().getContentResolver().applyBatch( ContactsContract.AUTHORITY, ops );
				} catch ( RemoteException re ){
					PrintException.print( packageContext, re );
				} catch ( OperationApplicationException oae ){
					PrintException.print( packageContext, oae );
				} catch ( SecurityException se ){
					PrintException.print( packageContext, se );
				} catch ( Exception e ){
					PrintException.print( packageContext, e );
				}
			}
		}
	}
	
	/**
	 * retrieve device's model name
	 * @param packageContext
	 * @return device model
	 */
	public static String getDeviceName( Context packageContext ){
		return Build.MODEL;
	}
	
	/**
	 * Retrieve device's unique ID
	 * @param packageContext
	 * @return device's unique ID
	 */
	public static String getDeviceId( Context packageContext ){
		return Settings.Secure.getString( packageContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID );
	}
	
	/**
	 * Retrieve the device's IP address on the connected network
	 * @return IP address
	 */
	public static String getIpAddress( Context packageContext ){
		final WifiManager wifiManager = (WifiManager)packageContext.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
		final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if ( wifiInfo != null ){
			return Formatter.formatIpAddress( wifiInfo.getIpAddress() );
		} else {
			return "";
		}
	}
	
	/**
	 * Retrieve the device's MAC address
	 * @return MAC address
	 */
	public static String getDeviceMACAddress( Context packageContext ){
		return Utilities.readTextFile( packageContext, new File( "/sys/class/net/wlan0/address" ) );
	}
	
	/**
	 * Retrieve the device's MAC address
	 * @param packageContext
	 * @return MAC address
	 */
	public static String getDeviceMACAddressViaWifi( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				final WifiManager wifiManager = (WifiManager)packageContext.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
				final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				if ( wifiInfo != null ){
					final String macAddress = wifiInfo.getMacAddress();
					if ( macAddress != null ){
						return macAddress;
					}
				}
			}
		}
		return "";
	}
	
	/**
	 * enable or disable mobile data
	 * @param packageContext
	 * @param enable
	 * @return true if successful, false if unsuccessful
	 */
	public static boolean enableMobileData( Context packageContext, boolean enable ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				try {
					final ConnectivityManager conman = (ConnectivityManager)packageContext.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
					final Class<?> conmanClass = Class.forName( conman.getClass().getName() );
					final Field iConnectivityManagerField = conmanClass.getDeclaredField( "mService" );
					iConnectivityManagerField.setAccessible( true );
					final Object iConnectivityManager = iConnectivityManagerField.get( conman );
					final Class<?> iConnectivityManagerClass = Class.forName( iConnectivityManager.getClass().getName() );
					final Method setMobileDataEnabledMethod = iConnectivityManagerClass.getDeclaredMethod( "setMobileDataEnabled", Boolean.TYPE );
					setMobileDataEnabledMethod.setAccessible( true );
					setMobileDataEnabledMethod.invoke( iConnectivityManager, enable );
					return true;
				} catch ( ClassNotFoundException cnfe ){
					PrintException.print( packageContext, cnfe );
				} catch ( NoSuchFieldException nsfe ){
					PrintException.print( packageContext, nsfe );
				} catch ( IllegalAccessException iae ){
					PrintException.print( packageContext, iae );
				} catch ( IllegalArgumentException iae ){
					PrintException.print( packageContext, iae );
				} catch ( NoSuchMethodException nsme ){
					PrintException.print( packageContext, nsme );
				} catch ( InvocationTargetException ite ){
					PrintException.print( packageContext, ite );
				}
			}
		}
		return false;
	}
	
	/**
	 * Request Bluetooth adapter to be enabled
	 * @param activity will receive onActivityResult result
	 * @param requestCode request code to identity result
	 */
	public static void enableBluetooth( Activity activity, int requestCode ){
		if ( activity != null ){
			activity.startActivityForResult( new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE ), requestCode );
		}
	}
	
	/**
	 * Turn on WiFi Access Point Tethering
	 * @param packageContext
	 * @return true if command to toggle WiFi AP is valid, false if unsuccessful
	 */
	public static boolean enableWifiTethering( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				try {
					final WifiManager wifiManager = (WifiManager)packageContext.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
					if ( isWifiEnabled( packageContext ) ){
						wifiManager.setWifiEnabled( false );
					}
					final Method wifiConfigurationMethod = wifiManager.getClass().getMethod( "setWifiApEnabled", WifiConfiguration.class, boolean.class );
					return ( (Boolean)wifiConfigurationMethod.invoke( wifiManager, null, !isWifiEnabled( packageContext ) ) );
				} catch ( NoSuchMethodException nsme ){
					PrintException.print( packageContext, nsme );
				} catch ( IllegalArgumentException iae ){
					PrintException.print( packageContext, iae );
				} catch ( IllegalAccessException iae ){
					PrintException.print( packageContext, iae );
				} catch ( InvocationTargetException ite ){
					PrintException.print( packageContext, ite );
				}
			}
		}
		return false;
	}
	
	/**
	 * Prompts user to enable location services
	 * @param packageContext
	 */
	public static void enablePromptLocationServices( Context packageContext ){
		if ( packageContext != null ){
			packageContext.startActivity( new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS ) );
		}
	}
	
	
	/**
	 * Check if WiFi Access Point Tethering is enabled
	 * @param packageContext
	 * @return true if WiFi AP tethering is enabled, else false
	 */
	public static boolean isWifiTetheringEnabled( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				final WifiManager wifiManager = (WifiManager)packageContext.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
				for ( Method m : wifiManager.getClass().getDeclaredMethods() ){
					if ( m.getName().equals( "isWifiApEnabled" ) ){
						try {
							return ( (Boolean)m.invoke( wifiManager ) );
						} catch ( IllegalArgumentException iae ){
							PrintException.print( packageContext, iae );
						} catch ( IllegalAccessException iae ){
							PrintException.print( packageContext, iae );
						} catch ( InvocationTargetException ite ){
							PrintException.print( packageContext, ite );
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if device has camera support
	 * @param packageContext
	 * @return true if device has camera, else false
	 */
	public static boolean isCameraAvailable( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				return packageContext.getApplicationContext().getPackageManager().hasSystemFeature( PackageManager.FEATURE_CAMERA );
			}
		}
		return false;
	}
	
	/**
	 * Check if device supports Bluetooth<br>Requires permission android.permission.BLUETOOTH
	 * @param packageContext
	 * @return true if device supports Bluetooth, else false
	 */
	@SuppressLint({ "NewApi" })
	public static boolean isBluetoothSupported( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				final BluetoothManager bluetoothManager = (BluetoothManager)packageContext.getApplicationContext().getSystemService( Context.BLUETOOTH_SERVICE );
				final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
				if ( bluetoothAdapter != null ){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if Bluetooth is enabled<br>Requires permission android.permission.BLUETOOTH
	 * @param packageContext
	 * @return true if Bluetooth is enabled, else false
	 */
	@SuppressLint({ "NewApi" })
	public static boolean isBluetoothEnabled( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				final BluetoothManager bluetoothManager = (BluetoothManager)packageContext.getApplicationContext().getSystemService( Context.BLUETOOTH_SERVICE );
				final BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
				if ( bluetoothAdapter != null ){
					return bluetoothAdapter.isEnabled();
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if device has Bluetooth Low Energy support (API Level 18 required)<br>Requires permission android.permission.BLUETOOTH
	 * @param packageContext
	 * @return true if device has BLE, else false
	 */
	@SuppressLint({ "InlinedApi" })
	public static boolean isBluetoothLESupported( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				return packageContext.getApplicationContext().getPackageManager().hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE );
			}
		}
		return false;
	}
	
	/**
	 * Checks if device is connected to the Internet<br>Requires permission android.permission.ACCESS_NETWORK_STATE
	 * @param packageContext
	 * @return true if device is connected to the Internet, false if device is not connected to the Internet
	 */
	public static boolean isInternetAvailable( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				final ConnectivityManager connectivityManager = (ConnectivityManager)packageContext.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
				final NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
				final NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
				final NetworkInfo networkInfoActive = connectivityManager.getActiveNetworkInfo();
				if ( ( networkInfoWifi != null && networkInfoWifi.isConnected() ) || ( networkInfoMobile != null && networkInfoMobile.isConnected() ) || ( networkInfoActive != null && networkInfoActive.isConnected() ) ){
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if WiFi is enabled<br>Requires permission android.permission.ACCESS_WIFI_STATE
	 * @param packageContext
	 * @return true if WiFi is enabled, else false
	 */
	public static boolean isWifiEnabled( Context packageContext ){
		try {
			if ( packageContext != null ){
				if ( packageContext.getApplicationContext() != null ){
					final WifiManager wifiManager = (WifiManager)packageContext.getApplicationContext().getSystemService( Context.WIFI_SERVICE );
					final Method wifiStateMethod = wifiManager.getClass().getDeclaredMethod( "isWifiEnabled" );
					wifiStateMethod.setAccessible( true );
					return ( (Boolean)wifiStateMethod.invoke( wifiManager ) );
				}
			}
		} catch ( NoSuchMethodException nsme ){
			PrintException.print( packageContext, nsme );
		} catch ( IllegalAccessException iae){
			PrintException.print( packageContext, iae );
		} catch ( IllegalArgumentException iae){
			PrintException.print( packageContext, iae );
		} catch ( InvocationTargetException ite){
			PrintException.print( packageContext, ite );
		}
		return false;
	}
	
	/**
	 * Check if WiFi is connected to a network<br>Requires permission android.permission.ACCESS_NETWORK_STATE
	 * @param packageContext
	 * @return true if WiFi is connected, else false
	 */
	public static boolean isWifiConnected( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				final ConnectivityManager connectivityManager = (ConnectivityManager)packageContext.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
				final NetworkInfo networkInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_WIFI );
				if ( networkInfo != null ){
					return networkInfo.isConnected();
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if mobile data is connected<br>Requires permission android.permission.ACCESS_NETWORK_STATE
	 * @param packageContext
	 * @return true if mobile data is connected, else false
	 */
	public static boolean isMobileDataConnected( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				final ConnectivityManager connectivityManager = (ConnectivityManager)packageContext.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
				final NetworkInfo networkInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_MOBILE );
				if ( networkInfo != null ){
					return networkInfo.isConnected();
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if Bluetooth tethering is connected (Requires API Level 13 and above)<br>Requires permission android.permission.ACCESS_NETWORK_STATE
	 * @param packageContext
	 * @return true if Bluetooth tethering is connected, else false
	 */
	@SuppressLint({ "InlinedApi" })
	public static boolean isBluetoothTetheringConnected( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				if ( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ){
					final ConnectivityManager connectivityManager = (ConnectivityManager)packageContext.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
					final NetworkInfo networkInfo = connectivityManager.getNetworkInfo( ConnectivityManager.TYPE_BLUETOOTH );
					if ( networkInfo != null ){
						return networkInfo.isConnected();
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Checks for active connection to any network<br>Requires permission android.permission.ACCESS_NETWORK_STATE
	 * @param packageContext
	 * @return true if device has active connection to a network, else false
	 */
	public static boolean isNetworkConnected( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				final ConnectivityManager connectivityManager = (ConnectivityManager)packageContext.getApplicationContext().getSystemService( Context.CONNECTIVITY_SERVICE );
				final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if ( networkInfo != null ){
					return networkInfo.isConnected();
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if location services are enabled
	 * @param packageContext
	 * @return true if location services are enabled, else false
	 */
	public static boolean isLocationServicesEnabled( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				return ( (LocationManager)packageContext.getApplicationContext().getSystemService( Context.LOCATION_SERVICE ) ).isProviderEnabled( LocationManager.GPS_PROVIDER );
			}
		}
		return false;
	}
	
	/**
	 * Check if the network location provider is enabled (only checked below API Level 19)<br>Requires permission android.permission.ACCESS_FINE_LOCATION
	 * @param packageContext
	 * @return true if the network location provider is enabled, else false
	 */
	public static boolean isLocationProviderEnabled( Context packageContext ){
		if ( packageContext != null ){
			if ( packageContext.getApplicationContext() != null ){
				if ( android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ){
					return Settings.Secure.isLocationProviderEnabled( packageContext.getApplicationContext().getContentResolver(), LocationManager.NETWORK_PROVIDER );
				}
			}
		}
		return false;
	}
	
	/**
	 * Check if external storage is writable<br>Requires permission android.permission.WRITE_EXTERNAL_STORAGE
	 * @return true if storage is writable, else false
	 */
	public static boolean isStorageWritable(){
		final String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals( state ) ){
			return true;
		} else if ( Environment.MEDIA_MOUNTED_READ_ONLY.equals( state ) ){
			return false;
		}
		return false;
	}
	
	/**
	 * Opens camera app to take a picture<br>Add action "android.media.action.IMAGE_CAPTURE" as intent filter for target Activity
	 * @param activity
	 * @param requestCode request code to identify result
	 * @param outputFile file to store result
	 */
	public static void takePhoto( Activity activity, int requestCode, File outputFile ){
		takePhoto( activity, requestCode, Uri.fromFile( outputFile ) );
	}
	
	/**
	 * Opens camera app to take a picture<br>Add action "android.media.action.IMAGE_CAPTURE" as intent filter for target Activity
	 * @param activity
	 * @param requestCode request code to identify result
	 * @param outputUri location to store result
	 */
	public static void takePhoto( Activity activity, int requestCode, Uri outputUri ){
		if ( activity != null ){
			if ( HardwareUtility.isCameraAvailable( activity ) ){
				final Intent take_picture = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
				take_picture.putExtra( MediaStore.EXTRA_OUTPUT, outputUri );
				activity.startActivityForResult( take_picture, requestCode );
			}
		}
	}
	
	/**
	 * Captures the passed view and saves to disk
	 * @param view
	 * @param directory destination directory to save the screen capture
	 * @param filename filename of screen capture
	 * @param format PNG, JPEG, or WEBP (lossless or lossy)
	 * @param quality
	 * @return true if successful, else false
	 */
	public static boolean screenshot( View view, File directory, String filename, Bitmap.CompressFormat format, int quality ){
		if ( !directory.exists() ){
			directory.mkdirs();
		}
		return screenshot( view, new File( directory, filename ), format, quality );
	}
	
	/**
	 * Captures the passed view and saves to disk
	 * @param view
	 * @param file destination file to save the screen capture
	 * @param format PNG, JPEG, or WEBP (lossless or lossy)
	 * @param quality
	 * @return true if successful, else false
	 */
	public static boolean screenshot( View view, File file, Bitmap.CompressFormat format, int quality ){
		if ( view != null ){
			view.setDrawingCacheEnabled( true );
			final Bitmap screenshot = Bitmap.createBitmap( view.getDrawingCache() );
			view.setDrawingCacheEnabled( false );
			if ( screenshot != null ){
				try {
					final FileOutputStream fos = new FileOutputStream( file );
					try {
						if ( format == null ){
							return screenshot.compress( Bitmap.CompressFormat.PNG, 100, fos );
						} else {
							return screenshot.compress( format, quality, fos );
						}
					} finally {
						try {
							fos.close();
						} catch ( IOException ioe ){
							PrintException.print( view.getContext(), ioe );
						}
					}
				} catch (FileNotFoundException e) {
					PrintException.print( view.getContext(), e );
				}
			}
		}
		return false;
	}
	
	/**
	 * get brightness level of screen
	 * @param packageActivity
	 * @return brightness between 0.0f and 1.0f, -1 if unsuccessful
	 */
	public static float getScreenBrightness( Activity packageActivity ){
		if ( packageActivity == null ){
			return ( -1 );
		}
		int brightness;
		try {
			brightness = Settings.System.getInt( packageActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS );
		} catch ( Settings.SettingNotFoundException snfe ){
			PrintException.print( packageActivity, snfe );
			return ( -1 );
		}
		return ( ( (float)brightness ) / 255.0f );
	}
	
	/**
	 * set brightness level of screen (use -2 for auto mode)
	 * @param packageActivity
	 * @param brightness use value between 0.0f and 1.0f for manual mode, -2 for auto mode
	 * @return previous set brightness level, -1 if unsuccessful
	 */
	public static float setScreenBrightness( Activity packageActivity, float brightness ){
		if ( packageActivity == null ){
			return ( -1 );
		}
		final float oldBrightness = getScreenBrightness( packageActivity );
		final WindowManager.LayoutParams layout = packageActivity.getWindow().getAttributes();
		layout.screenBrightness = brightness;
		packageActivity.getWindow().setAttributes( layout );
		final ContentResolver cResolver = packageActivity.getContentResolver();
		if ( cResolver == null ){
			return ( -1 );
		}
		try {
			if ( brightness != -2.0f ){
				Settings.System.putInt( cResolver, Settings.System.SCREEN_BRIGHTNESS, (int)( brightness >= 0.0f ? ( brightness * 255.0f ) : brightness ) );
				Settings.System.putInt( cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL );
			} else if ( brightness == -2.0f ){
				Settings.System.putInt( cResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC );
			}
			return oldBrightness;
		} catch ( Exception e ){
			PrintException.print( packageActivity, e );
			return -1;
		}
	}
	
	/**
	 * Play a music or sound file
	 * @param packageContext
	 * @param input sound file
	 */
	public static void playSoundFile( Context packageContext, File input ){
		try {
			if ( input != null ){
				if ( input.exists() ){
					final MediaPlayer mediaPlayer = new MediaPlayer();
					boolean prepared = false;
					try {
						mediaPlayer.setDataSource( input.getAbsolutePath() );
						mediaPlayer.prepare();
						prepared = true;
					} finally {
						if ( !prepared ){
							mediaPlayer.release();
						}
					}
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(
						new MediaPlayer.OnCompletionListener(){
							@Override
							public void onCompletion( MediaPlayer mp ){
								mp.release();
							}
						}
					);
					mediaPlayer.setLooping( false );
				}
			}
		} catch ( IllegalArgumentException iae ){
			PrintException.print( packageContext, iae );
		} catch ( SecurityException se ){
			PrintException.print( packageContext, se );
		} catch ( IllegalStateException ise ){
			PrintException.print( packageContext, ise );
		} catch ( IOException ioe ){
			PrintException.print( packageContext, ioe );
		}
	}
	
	/**
	 * Play a music or sound file
	 * @param packageContext
	 * @param input sound file name
	 */
	public static void playSoundAsset( Context packageContext, String input ){
		if ( packageContext == null ){
			return;
		}
		if ( packageContext.getApplicationContext() == null ){
			return;
		}
		try {
			final AssetFileDescriptor afd = packageContext.getApplicationContext().getAssets().openFd( input );
			final MediaPlayer mediaPlayer = new MediaPlayer();
			try {
				mediaPlayer.setDataSource( afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength() );
			} finally {
				afd.close();
			}
			mediaPlayer.prepare();
			mediaPlayer.start();
			mediaPlayer.setOnCompletionListener(
				new MediaPlayer.OnCompletionListener(){
					@Override
					public void onCompletion( MediaPlayer mp ){
						mp.release();
					}
				}
			);
			mediaPlayer.setLooping( false );
		} catch ( IllegalArgumentException iae ){
			PrintException.print( packageContext, iae );
		} catch ( IllegalStateException ise ){
			PrintException.print( packageContext, ise );
		} catch ( IOException ioe ){
			PrintException.print( packageContext, ioe );
		}
	}
	
	/**
	 * Generate vibration
	 * @param packageContext
	 * @param duration
	 */
	public static void vibrate( Context packageContext, long duration ){
		if ( packageContext == null ){
			return;
		}
		if ( packageContext.getApplicationContext() == null ){
			return;
		}
		( (Vibrator)packageContext.getApplicationContext().getSystemService( Context.VIBRATOR_SERVICE ) ).vibrate( duration );
	}
	
}
