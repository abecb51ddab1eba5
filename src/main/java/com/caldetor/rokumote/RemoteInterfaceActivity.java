/*
 * Remote-control screen that finds a streaming player on the local network, keeps its address, and
 * sends it key presses, typed text, channel launches and search requests over HTTP. Startup
 * restores the saved IP from shared preferences, or else runs a UPnP scan whose results feed a
 * picker dialog; a manual-entry dialog is the fallback. A broadcast receiver keeps the static wifi
 * state current, and scans and manual entry only run once that state reaches WIFI_CONNECTED.
 * Network work runs in AsyncTasks, and every user-facing message goes through report, which hops
 * to the UI thread.
 */
package com.caldetor.rokumote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class RemoteInterfaceActivity extends Activity implements View.OnClickListener {
	/**
	 * Shared by every instance because it is static; the WIFI_* values are ordered so that a
	 * single "wifi < WIFI_CONNECTED" test covers unknown, off and on-but-unconnected.
	 */
	public static int wifi = 0;
	RokuDevice ActiveRoku;
	TextView dump;
	ScrollView dumpBox;
	WifiReceiver wifiReceiver;
	HttpClient httpClient;
	HttpResponse response;
	String url = null;
	String ip = null;
	Boolean connected = false;
	Boolean dropped = false;
	BasicHttpParams httpParams = new BasicHttpParams();
	String ipTest = null;
	Matcher ipMatcher;
	String error = null;
	AlertDialog.Builder manualBuilder;
	AlertDialog manualDialog;
	AlertDialog textDialog;
	String ipUser = null;
	SharedPreferences prefs;
	EditText ipEd;
	EditText textInput;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Offset added to each scan progress value, so the bar shows 2 to 101 for published values 0
	 * to 99.
	 */
	int lagFix = 2;
	static final int WIFI_UNKNOWN = 0;
	static final int WIFI_OFF = -1;
	static final int WIFI_ON = 1;
	static final int WIFI_CONNECTED = 2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		ActiveRoku = new RokuDevice();
		// The two EditTexts must exist before the dialog builders below run, because each dialog
		// takes one of them as its view.
		ipEd = new EditText(this);
		ipEd.setInputType(InputType.TYPE_CLASS_PHONE);
		textInput = new EditText(this);
		textInput.setInputType(InputType.TYPE_CLASS_TEXT);
		dumpBox = findViewById(R.id.dump_box);
		createConnectDialog();
		createTextPusherDialog();
		prefs = this.getSharedPreferences("com.caldetor.rokumote",
				Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Null on first launch, which makes onPostCreate go straight to autodetection.
		ip = prefs.getString("ip", null);
		httpClient = new DefaultHttpClient(httpParams);
		dump = findViewById(R.id.dump);

		// Initialize AdMob
		MobileAds.initialize(this.getApplicationContext(), getString(R.string.app_id));
		AdView adView = findViewById(R.id.ad);
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();
		adView.loadAd(adRequest);

	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (ip != null) {
			ActiveRoku.setIp(ip);
			// setData reports whether the player at the stored IP answered; false usually means
			// the address has changed since it was saved.
			if (ActiveRoku.setData()) {
				report("Your most recent connection has been restored.\n"
						+ "Model: " + ActiveRoku.getModel() + "\nIP: "
						+ ActiveRoku.getIp() + "\nSerial: "
						+ ActiveRoku.getSerial());
			} else {
				report("Can't restore connection. Your Roku's IP address has probably changed.");
				// Falls back to a scan, which autodetect only starts when wifi is already known to
				// be connected.
				autodetect();
			}
		} else {
			autodetect();
		}
	}

	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause so that broadcasts are only handled while
		// the screen is in front.
		registerWifiReceiver();
	}

	public void onPause() {
		super.onPause();
		unregisterReceiver(wifiReceiver);
	}

	@Override
	public void onAttachedToWindow() {
		Window window = getWindow();
		window.setFormat(PixelFormat.RGBA_8888);
	}

	void saveIp(String ip) {
		prefsEditor.putString("ip", ip);
		// commit writes synchronously, so the address is on disk before the click handler returns.
		prefsEditor.commit();
	}

	private void createConnectDialog() {
		manualBuilder = new AlertDialog.Builder(this);
		manualBuilder
				.setTitle("Manual selection")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(ipEd)
				.setCancelable(true)
				.setMessage(
						"Enter your Roku player's IP address. It's listed in Home"
								+ " > Settings > Info and is a series of numbers"
								+ " separated by dots.")
				.setPositiveButton("Connect",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								ipUser = ipEd.getText().toString();
								// An empty field, a string that fails VALID_IP, and a probe result
								// other than 1 all leave the current connection unchanged; only
								// the first two are reported here.
								if (ipUser.length() == 0) {
									report("You didn't enter an IP address. Please try again.");
								} else if (RokuDevice.VALID_IP.matcher(ipUser)
										.find()) {
									// A probe result of 1 means the player answered; setData then
									// loads model and serial before the address is stored for the
									// next launch.
									if (ActiveRoku.probe(ipUser) == 1) {
										ActiveRoku.setIp(ipUser);
										ActiveRoku.setData();
										saveIp(ipUser);
									}
								} else {
									report(ipUser
											+ " isn't a valid"
											+ " IP address. Please try again.");
								}
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								// Close dialog
							}
						});
		manualDialog = manualBuilder.create();
	}

	private void createTextPusherDialog() {
		AlertDialog.Builder textBuilder = new AlertDialog.Builder(this);
		textBuilder
				.setTitle("Enter text")
				.setMessage(
						"Enter some text to send to your Roku player."
								+ " Make sure you're on a screen with a text entry"
								+ " field. Use Submit to hit the Enter key after"
								+ " and Send Text to just send the text.")
				.setView(textInput)
				.setIcon(android.R.drawable.ic_dialog_dialer)
				.setPositiveButton("Submit",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								// The boolean asks TextPusherTask to press Enter after the last
								// letter, and only when every letter was sent.
								sendText(textInput.getText().toString(), true);
							}
						})
				.setNeutralButton("Send Text",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								sendText(textInput.getText().toString(), false);
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								// Close dialog
							}
						});
		textDialog = textBuilder.create();
	}

	private void autodetect() {
		// For example, wifi == WIFI_ON (1) is below WIFI_CONNECTED (2), so no scan starts and the
		// user is told to connect first.
		if (wifi < WIFI_CONNECTED) {
			report("Connect to a wi-fi network that your Android device can use"
					+ " to talk to your Roku player, then connect from the main"
					+ " menu.");
		} else {
			new ScannerTask().execute();
		}
	}

	public void onClick(View v) {
		// Stays null for any view whose id is not listed, and then nothing is sent.
		String key = null;
		// need a switch/case per remote control button's id
		switch (v.getId()) {
		case R.id.Back:
			key = "Back";
			break;
		case R.id.Up:
			key = "Up";
			break;
		case R.id.Home:
			key = "Home";
			break;
		case R.id.Left:
			key = "Left";
			break;
		case R.id.Select:
			key = "Select";
			break;
		case R.id.Right:
			key = "Right";
			break;
		case R.id.InstantReplay:
			key = "InstantReplay";
			break;
		case R.id.Down:
			key = "Down";
			break;
		case R.id.Info:
			key = "Info";
			break;
		case R.id.Rew:
			// The Rew button sends the key name "Rev", not "Rew".
			key = "Rev";
			break;
		case R.id.Play:
			key = "Play";
			break;
		case R.id.Fwd:
			key = "Fwd";
			break;
		}
		if (key != null) {
			int result;
			try {
				result = ActiveRoku.control(key);
			} catch (NullPointerException e) {
				report("Can't send command - not connected to a Roku player.");
				return;
			}
			// 0 means success and is logged without a toast; NO_ANSWER and any other code are
			// shown as toasts.
			if (result == 0) {
				report("Executed command " + key + " on " + ActiveRoku.getIp()
						+ ".", false);
			} else if (result == RokuDevice.NO_ANSWER) {
				report("Your Roku player didn't respond to your most recent"
						+ " command.");
			} else {
				report("Got an unexpected response from your Roku player.");
			}
		}
	}

	private void registerWifiReceiver() {
		// The same receiver object is reused across resumes, so the unregisterReceiver call in
		// onPause matches the one registered here.
		if (wifiReceiver == null) {
			wifiReceiver = new WifiReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver, filter);
	}

	private class WifiReceiver extends BroadcastReceiver {
		static final String TAG = "rokumote";
		boolean wifiPrev;

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d(TAG, "Updating wifi status.");
			// Captured before wifi is overwritten, so the "connected" message is shown only on a
			// change into WIFI_CONNECTED and not on every repeat broadcast while already
			// connected.
			wifiPrev = (wifi == WIFI_CONNECTED);
			NetworkInfo info = null;
			ConnectivityManager connectivity = null;
			WifiManager wifiCheck = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// A disabled adapter counts as WIFI_OFF; an enabled one is WIFI_ON until the wifi
			// NetworkInfo reports a live connection.
			if (wifiCheck != null && !wifiCheck.isWifiEnabled()) {
				wifi = WIFI_OFF;
				Log.d(TAG, "Wifi's off.");
				report("Your wifi is now off.");
			} else if (wifiCheck != null) {
				wifi = WIFI_ON;
				Log.d(TAG, "Wifi's on, checking connectivity.");
				connectivity = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (connectivity != null) {
					info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				}
				if (info != null && info.isConnected()) {
					Log.d(TAG, "Wifi's connected.");
					if (!wifiPrev) {
						report("You're connected to a wifi network now.");
					}
					// Set after the wifiPrev check above, so the next broadcast sees the connected
					// state.
					wifi = WIFI_CONNECTED;
				} else {
					Log.d(TAG, "Wifi's not connected.");
					report("Your wifi is now on, but you're not connected to a network.");
				}
			} else {
				Log.w(TAG, "Can't get wifi state!");
				report("Rfi can't access whether your wifi is on or not!");
			}
		}
	}

	/**
	 * Downloads the player's app list on a background thread, parses it with ChannelHandler, then
	 * shows the names in a dialog whose items launch the matching app.
	 */
	protected void channels() {
		final ChannelHandler appsHandler = new ChannelHandler();
		final List<String> appIds = new ArrayList<String>();
		final List<String> appNames = new ArrayList<String>();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... doNotCare) {
				URL apps = null;
				XMLReader reader = null;
				// status() must return 1 for the URL and parser to be prepared.
				if (ActiveRoku.status() == 1) {
					try {
						apps = new URL(ActiveRoku.getUrl() + "query/apps");
						SAXParserFactory rokuFactory = SAXParserFactory.newInstance();
						SAXParser rokuParser = rokuFactory.newSAXParser();
						reader = rokuParser.getXMLReader();
						reader.setContentHandler(appsHandler);
					} catch (ClassCastException e) {
						report("Something bad happened while preparing to get the channel list.");
						Log.e("rokumote",
								e.getMessage()
										+ " while generating channel list");
					} catch (Exception e) {
						report("Something bad happened while preparing to get the channel list.");
						Log.e("rokumote",
								e.getMessage()
										+ " while generating channel list");
					}
				}
				try (InputStream appsStream = apps.openStream()) {
					reader.parse(new InputSource(appsStream));
				} catch (IOException e) {
					// String.valueOf guards against a null exception message; only timeouts get
					// their own user message.
					if (String.valueOf(e.getMessage()).contains("timed out")) {
						report("Couldn't get channel list. Make sure you're connected"
								+ " to the same network as your Roku player and that"
								+ " you have the right IP address. If everything is"
								+ " correct, it's possible your network is being"
								+ " slow, so just try again.");
					}
					e.printStackTrace();
				} catch (Exception e) {
					report("Something bad happened while processing the channel list.");
					Log.e("rokumote",
							e.getMessage() + " while parsing channel list XML");
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void doNotCare) {
				// The handler's LinkedHashMap keeps document order, so index i of appIds and
				// appNames always refers to the same app, which the click handler relies on.
				for (Map.Entry<String, String> app : appsHandler.list().entrySet()) {
					appIds.add(app.getKey());
					appNames.add(app.getValue());
				}
				final String[] appIdArray = appIds.toArray(new String[0]);
				final String[] appNameArray = appNames.toArray(new String[0]);
				AlertDialog.Builder builder =
					new AlertDialog.Builder(RemoteInterfaceActivity.this);
				builder.setTitle("Select a channel:").setItems(appNameArray,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Launches the app by sending "launch/" plus its id, for example
								// "launch/12" for an app whose id attribute is 12.
								ActiveRoku.control("launch/" + appIdArray[which], true);
								report("Launching channel: " +
										appNameArray[which], false);
							}
						});
				builder.show();
			}
		}.execute();
	}

	/**
	 * SAX handler that collects each app element's id attribute and text content into an ordered
	 * id-to-name map.
	 */
	private class ChannelHandler extends DefaultHandler {
		Map<String, String> apps = new LinkedHashMap<String, String>();
		String name, id;

		public Map<String, String> list() {
			return apps;
		}

		/**
		 * The name parameter hides the field, so the element is checked with the parameter and the
		 * field is reached through this.name.
		 */
		public void startElement(
				String namespaceUri,
				String name,
				String qName,
				Attributes atts) throws SAXException
		{
			if (name.equals("app")) {
				id = atts.getValue("id");
				// Resetting to "" starts a fresh text buffer for this app.
				this.name = "";
			}
		}

		public void characters(char ch[], int start, int length) {
			// SAX may deliver one element's text in several chunks, so chunks are appended rather
			// than replacing the value.
			name = (name == null ? "" : name) + new String(ch, start, length);
		}

		public void endElement(String namespaceUri, String name, String qName) {
			if (name.equals("app")) {
				// A repeated id overwrites the earlier name but keeps its original position in the
				// map.
				apps.put(id, this.name);
			}
			// Both fields are cleared after every end tag, so text and ids never carry over to the
			// next element.
			this.name = null;
			this.id = null;
		}
	}

	protected void sendText(String text, boolean enter) {
		// Checked on the calling thread before the task starts, so an unreachable player shows a
		// message and no progress dialog.
		if (ActiveRoku.status() != 1) {
			report("Can't access your Roku player. "
					+ "Make sure you're connected and try again.");
		} else {
			new TextPusherTask(enter).execute(text);
		}
	}

	protected void enterText() {
		textDialog.show();
	}

	@Override
	public boolean onSearchRequested() {
		search();
		// Sends the player's Search key in place of running the app's own search.
		return false;
	}

	protected void search() {
		ActiveRoku.control("Search");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_scan:
			// The scan and manual-entry items share the same wifi check, so neither opens its
			// dialog until the receiver has seen a connected network.
			if (wifi < WIFI_CONNECTED) {
				report(getString(R.string.wifi_error));
				return true;
			}
			autodetect();
			return true;
		case R.id.menu_manual:
			if (wifi < WIFI_CONNECTED) {
				report(getString(R.string.wifi_error));
				return true;
			}
			manualDialog.show();
			return true;
		case R.id.menu_statusbar:
			// Toggles only between VISIBLE and INVISIBLE; any other visibility is left as it is.
			if (dumpBox.getVisibility() == ScrollView.VISIBLE) {
				dumpBox.setVisibility(View.INVISIBLE);
				return true;
			}
			if (dumpBox.getVisibility() == ScrollView.INVISIBLE) {
				dumpBox.setVisibility(View.VISIBLE);
				return true;
			}
			return true;
		case R.id.menu_channels:
			channels();
			return true;
		case R.id.menu_text:
			enterText();
			return true;
		case R.id.menu_search:
			search();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	void report(String message) {
		report(message, true);
	}

	/**
	 * Safe to call from background tasks because all view work goes through runOnUiThread; with
	 * toast false the message only goes to the log view.
	 */
	void report(final String message, final Boolean toast) {
		runOnUiThread(new Runnable() {
			public void run() {
				dump.append("\n" + message);
				if (toast) {
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
							.show();
				}
				// Posted so the scroll runs after the appended line has been laid out; scrolling
				// right away could stop short of the new text.
				dumpBox.post(new Runnable() {
					public void run() {
						dumpBox.fullScroll(View.FOCUS_DOWN);
					}
				});
			}
		});
	}

	/**
	 * List adapter for the player picker; the last row is always drawn as the "Other..."
	 * manual-entry choice, whatever device it holds.
	 */
	private class ScannerAdapter extends ArrayAdapter<RokuDevice> {
		ArrayList<RokuDevice> players;

		public ScannerAdapter(
				Context context,
				int textViewResourceId,
				ArrayList<RokuDevice> objects)
		{
			super(context, textViewResourceId, objects);
			this.players = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.player_item, null);
			}
			RokuDevice p = players.get(position);
			if (p != null) {
				TextView model = v.findViewById(R.id.player_name);
				TextView details = v
						.findViewById(R.id.player_more_info);
				String name;
				String ipSerial;
				// Relies on ScannerTask appending a blank RokuDevice as the last element; with two
				// players found the list has three entries and position 2 becomes "Other...".
				if ((position + 1) == players.size()) {
					name = "Other...";
					ipSerial = "Select a Roku player manually by entering its IP address.";
				} else {
					name = p.getModel();
					ipSerial = String.format("%s - %s", p.getIp(),
							p.getSerial());
				}
				model.setText(name);
				details.setText(ipSerial);
			}
			return v;
		}
	}

	private class ScannerTask extends
			AsyncTask<Void, Integer, Set<RokuDevice>> {
		ProgressDialog progressDialog;
		/**
		 * Synchronized because search responses arrive on the UPnP library's threads while
		 * doInBackground returns the same set; LinkedHashSet keeps discovery order for the picker.
		 */
		Set<RokuDevice> scan = Collections.synchronizedSet(new LinkedHashSet<RokuDevice>());
		ControlPoint controlPoint = new ControlPoint();
		boolean abort = false;

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(RemoteInterfaceActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Scanning...");
			progressDialog
					.setMessage("Searching your network for Roku players."
							+ " This should take five to ten seconds.");
			progressDialog.show();
		}

		@Override
		protected Set<RokuDevice> doInBackground(Void... doNotCare) {
			controlPoint
					.addSearchResponseListener(new SearchResponseListener() {
						public void deviceSearchResponseReceived(
								SSDPPacket packet) {
							// Location and USN are joined so that ROKU_IP_EXTRACT can find its
							// match in either one; responses with no match are discarded.
							ipTest = packet.getLocation() + " "
									+ packet.getUSN();
							ipMatcher = RokuDevice.ROKU_IP_EXTRACT
									.matcher(ipTest);
							if (ipMatcher.find()) {
								URL info = null;
								XMLReader reader = null;
								final RokuDevice p = new RokuDevice();
								// RokuDataHandler is an inner class of RokuDevice, so it is
								// created through the device it will describe.
								final RokuDevice.RokuDataHandler infoHandler = p.new RokuDataHandler();
								try {
									info = new URL(packet.getLocation());
									SAXParserFactory rokuFactory = SAXParserFactory
											.newInstance();
									SAXParser rokuParser = rokuFactory
											.newSAXParser();
									reader = rokuParser.getXMLReader();
									reader.setContentHandler(infoHandler);
								} catch (ClassCastException e) {
									report("Something bad happened while preparing to load information about a Roku player");
									Log.e("rokumote", e.getMessage()
											+ " while preparing to parse Roku XML");
									Log.e("rokumote", "URL: " + info);
									e.printStackTrace();
								} catch (Exception e) {
									report("Something bad happened while preparing to load information about a Roku player");
									Log.e("rokumote", e.getMessage()
											+ " while preparing to parse Roku XML");
									Log.e("rokumote", "URL: " + info);
									e.printStackTrace();
								}
								// The device description is fetched from the SSDP location URL and
								// parsed into infoHandler's model and serial fields.
								try (InputStream infoStream = info.openStream()) {
									reader.parse(new InputSource(infoStream));
								} catch (IOException e) {
									if (String.valueOf(e.getMessage()).contains("timed out")) {
										report("Couldn't get information about the Roku player at "
												+ ipMatcher.group(0)
												+ "."
												+ " Make sure you're connected"
												+ " to the same network as your"
												+ " Roku player and that you"
												+ " have the right IP address."
												+ " If everything is correct,"
												+ " it's possible your network"
												+ " is being slow, so just try"
												+ " again.");
									}
									e.printStackTrace();
								} catch (Exception e) {
									report("Something bad happened while getting information about a Roku player.");
									Log.e("rokumote", e.getMessage()
											+ " while parsing Roku info XML");
									Log.e("rokumote", "URL: " + info);
									e.printStackTrace();
								}
								Log.d("rokumote", "Found a device: " + ipTest);
								// Reached even when fetching or parsing failed, so a device may be
								// added with whatever model and serial the handler holds.
								p.setModel(infoHandler.model);
								p.setSerial(infoHandler.serial);
								// The whole regex match becomes the device address used for later
								// control calls.
								p.setIp(ipMatcher.group(0));
								scan.add(p);
							} else {
								Log.d("rokumote", "Throwing out UPNP result "
										+ ipTest);
							}
						}
					});
			// A failed start sets abort, which skips the search and makes onPostExecute show an
			// error in place of the picker.
			try {
				controlPoint.start();
			} catch (Exception e) {
				abort = true;
			}
			if (!abort) {
				controlPoint.search("roku:ecp");
				// Waits a fixed 100 x 50 ms = 5 seconds for responses, publishing 0 to 99 so the
				// bar moves while results arrive.
				for (int i = 0; i < 100; i++) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
					publishProgress(i);
				}
			}
			return scan;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.setProgress(progress[0] + lagFix);
		}

		@Override
		protected void onPostExecute(final Set<RokuDevice> players) {
			if (abort) {
				report("Autodetect encountered an error. "
						+ "Try connecting manually from the main menu.");
				// The control point is stopped on both paths so no more responses are added after
				// the result has been read.
				controlPoint.stop();
				progressDialog.dismiss();
			} else {
				controlPoint.stop();
				progressDialog.dismiss();
				final ArrayList<RokuDevice> result = new ArrayList<RokuDevice>(
						players);
				// The adapter wraps the same list object, so the sentinel added below also appears
				// as the adapter's last row.
				final ScannerAdapter adapter =
					new ScannerAdapter(RemoteInterfaceActivity.this,
							R.layout.player_item, result);
				if (!result.isEmpty()) {
					Log.d("rokumote", "Devices found!");
					// Blank device used only as the "Other..." row; the click handler matches on
					// position, not on its contents.
					result.add(new RokuDevice());
					AlertDialog.Builder builder = new AlertDialog.Builder(
							RemoteInterfaceActivity.this);
					builder.setTitle("Select a player:").setAdapter(adapter,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Choosing the last row opens manual entry; any other row is
									// probed and, on a result of 1, becomes the active player and
									// is saved.
									if ((which + 1) == result.size()) {
										manualDialog.show();
									} else {
										String ipTemp = result.get(which).getIp();
										if (ActiveRoku.probe(ipTemp) ==
												1) {
											ActiveRoku.setIp(ipTemp);
											report("Connected to " + ActiveRoku.getIp());
											saveIp(ActiveRoku.getIp());
										}
									}
								}
							});
					builder.show();
				} else {
					Log.d("rokumote", "No devices found.");
					report("Couldn't find any Roku players. "
							+ "Try connecting manually from the main menu.");
				}
			}
		}
	}

	/**
	 * Types text on the player one character at a time; the result is 0 on success, 1 when the
	 * player can't be reached and 2 on any other failure.
	 */
	private class TextPusherTask extends AsyncTask<String, Integer, Integer> {
		ProgressDialog progressDialog;
		char[] text;
		boolean enter;

		TextPusherTask(boolean enter) {
			this.enter = enter;
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(RemoteInterfaceActivity.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setTitle("Typing...");
			progressDialog
					.setMessage("You should see your message being entered"
							+ " letter by letter on your Roku player.");
			progressDialog.show();
		}

		@Override
		protected Integer doInBackground(String... string) {
			// The bar's maximum is the character count and each sent letter adds one, so it
			// reaches full only when every letter got a 0 result.
			text = string[0].toCharArray();
			progressDialog.setMax(text.length);
			for (int letter = 0; letter < text.length; letter++) {
				try {
					// Each character is URL-encoded as UTF-8 before being added to
					// "keypress/Lit_"; a space becomes "+" and "é" becomes "%C3%A9".
					String key = URLEncoder.encode(
							Character.toString(text[letter]), "UTF-8");
					int result = ActiveRoku.control("keypress/Lit_" + key,
							true);
					if (result == 0) {
						publishProgress(letter);
					} else {
						Log.e("rokumote", "Error executing ECP letter command.");
						// Stops at the first letter the player rejects, so the rest of the text is
						// not sent.
						return 2;
					}
					try {
						// 285 ms pause between letters, so 20 characters take at least about 5.7
						// seconds.
						Thread.sleep(285);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				} catch (IllegalStateException e) {
					return 1;
				} catch (UnsupportedEncodingException e) {
					Log.e("rokumote", "Can't encode " + text[letter]
							+ " as UTF-8.");
					report("Couldn't convert that text to Roku's format");
					return 2;
				} catch (Exception e) {
					e.printStackTrace();
					return 2;
				}
			}
			return 0;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			progressDialog.incrementProgressBy(1);
		}

		@Override
		protected void onPostExecute(Integer result) {
			switch (result) {
			case 1:
				report("Couldn't communicate with player. "
						+ "Make sure you're connected and try again.");
				break;
			case 2:
				report("Something bad happened"
						+ " while trying to send the text " + new String(text)
						+ "."
						+ " Make sure your router and Roku player"
						+ " haven't frozen or lost power, and you're still"
						+ " connected to wi-fi, then try again.");
				break;
			default:
				report("Text sent successfully to player " + ActiveRoku.getIp() + ".");
				// Enter is sent only after a fully successful run, never after a partial one.
				if (enter) {
					ActiveRoku.control("keypress/Enter", true);
				}
			}
			progressDialog.dismiss();
		}
	}
}
