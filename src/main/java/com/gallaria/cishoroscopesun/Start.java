package com.gallaria.cishoroscopesun;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class Start extends Activity implements View.OnClickListener, View.OnTouchListener, Handler.Callback , TextView.OnEditorActionListener{

	private static final int CLICK_ON_URL = 2;
	private static final int CLICK_ON_WEBVIEW = 1;
	private final Handler handler = new Handler(this);
	private Typeface face;
	private Button buttonGo;
	private WebView webviewBanner;
	private DatePicker dtBOD;
	private WebViewClient client;
	private TextView result1;
	private String imagurl="";
	private String clickurl="";
	private int delaytime=15000;
	private ProgressBar pbupdate;
	private static final String LOCALJSON= "localjson.php";
	//Log tag
    private static final String TAG = Start.class.getName(); 
    private ScrollView scView;
    SharedPreferences prefs;
    private static final String URLJSON = "http://www.ads-provider.example/smads/horoscopesun.php?p1=YOUR_APP_ID_1&p2=YOUR_APP_ID_2";
    JSONObject jsonObject;
    JSONObject dailyhoroscope;
    private static final String urlPass = "http://www.ads-provider.example/smads/smads.php?p1=YOUR_APP_ID_1&p2=YOUR_APP_ID_2";
    private Result result = new Result();
   
    String prefName = "dailyhoroscope";
    
    //return JSon from url link
    private String readJSONFeed(String url) {
		StringBuilder stringBuilder = new StringBuilder();
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			int statusCode = statusLine.getStatusCode();
			if (statusCode == 200) {
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(inputStream));
				String line;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				inputStream.close();
			} else {
				Log.d("JSON", "Failed to download horoscope file");
			}
		} catch (Exception e) {
			Log.d("readJSONFeed", e.getLocalizedMessage());
		}
		return stringBuilder.toString();
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		try{
			//Calling method initializeValue()
			initializeValue();
			loadsetting();
			//Load old horoscope in case there is no internet connection
		    String strjson=readFromFile(LOCALJSON);
		    if(!strjson.equals(""))
		    {
		    	jsonObject = new JSONObject(strjson);
		    	dailyhoroscope = new JSONObject(jsonObject.getString("dailyhoroscope"));
		            
		    }
		  //Retrieve horoscope from internet url
			new ReadHoroscopeJSONFeedTask().execute(URLJSON);
						
			//Retrieve url for banner
			new RetreiveFeedTask().execute(urlPass);
			//Set on touch Listener  
			webviewBanner.setOnTouchListener(this);
						
			//This lines of code are to receive url that we press the webview
			client = new WebViewClient(){
				// override the shouldOverrideUrlLoading of WebViewClient Object to intercept and pass handler CLICK_ON_URL
				@Override 
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
						handler.sendEmptyMessage(CLICK_ON_URL);
						return false;
				}
		    };     	 
		    
		    webviewBanner.setWebViewClient(client);
		    webviewBanner.setVerticalScrollBarEnabled(false);
		}
		catch(Exception e)
		{			
			Log.d(Start.class.getName(), e.getMessage());
		}
	}
	
	private void savesetting()
	{
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		int day=dtBOD.getDayOfMonth();
        int month=dtBOD.getMonth();
        int year=dtBOD.getYear();
		
		editor.putInt("day", day);
		editor.putInt("month", month);
		editor.putInt("year", year);
		editor.commit();
	}
	
	private void loadsetting()
	{
		prefs = getSharedPreferences(prefName, MODE_PRIVATE);		
		int day=prefs.getInt("day", dtBOD.getDayOfMonth());
		int month=prefs.getInt("month", dtBOD.getMonth());
		int year=prefs.getInt("year", dtBOD.getYear());
		
		dtBOD.updateDate(year, month, day);		
	}
	
	private void initializeValue()
	{		
		// Import the custom typeface defined in assets/fonts 
		face = Typeface.createFromAsset(getAssets(), "fonts/NiDAKhmerEmpire.ttf");
		// Initialize the objects for the widgets used in the layout XML 
	    buttonGo = (Button)findViewById(R.id.btnGo);
	    buttonGo.setOnClickListener(this);
	    dtBOD = (DatePicker)findViewById(R.id.datePicker);
	    webviewBanner = (WebView)findViewById(R.id.wvBanner);   
	    pbupdate=(ProgressBar)findViewById(R.id.progressBarupdate);    
	    result1 = (TextView)findViewById(R.id.tvResult1);
	    scView=(ScrollView)findViewById(R.id.scview);
	    scView.setVisibility(View.GONE);
	    //Set the default typeface for the result
	    result1.setTypeface(face);
	    //It will be displayed only when we fill the date of birth.
	    result1.setVisibility(View.GONE);
	    //It will be displayed only when we fill the date of birth.
	    webviewBanner.setVisibility(View.GONE);
	    //It is displayed while the horoscope is being retrieved
	    pbupdate.setVisibility(View.VISIBLE);	    
	}
	@Override
	public void onClick(View v) {
		try{
			switch (v.getId()) 
			{
			//Button calculate to display result need to click first before any action.
			case R.id.btnGo:
				//Calling method showingresult() to display horoscope.
				showingresult();
				
				break;
			
			default:
				break;
			}
			//Hide Softkeyboard
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE); 
			inputManager.hideSoftInputFromWindow(scView.getWindowToken(),0);	
		}
		catch(Exception e)
		{			
			Log.d(Start.class.getName(), e.getMessage());
		}
	}

	//Intercept the event of touching on the screen.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		switch (v.getId()) 
		{
			case R.id.wvBanner:{
	            
				if(event.getAction()==MotionEvent.ACTION_DOWN){
						  handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 500);
						  
						  if(!clickurl.equals(""))
							{
								Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickurl));
								browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
								startActivity(browserIntent);
							}			    
				}		 	
	 
				ret = true; 
			}
		}
				
		return ret;
	}
	//Method to handle the open of the returned url intercepted by our Handler.
	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		// when the client clicks on the webview, we cancel the click to a link on the webview 
		// which will have been pressed when this method is called.

		if(msg.what== CLICK_ON_URL){
							handler.removeMessages(CLICK_ON_WEBVIEW);
				      }
		else if(msg.what != CLICK_ON_WEBVIEW)
			ret = false; 

		return ret;
	}
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		if(actionId==EditorInfo.IME_ACTION_NEXT)
		{			
			buttonGo.performClick();
		}
		else if(actionId==EditorInfo.IME_ACTION_DONE)
		{			
			buttonGo.performClick();			
		}
		return false;
	}	
	
	//Method Open_Banner to set visibility to visible for webviewBanner
	private void OpenBanner(){
	    
		CloseBanner();
		isOnline();
		
		final Handler handler = new Handler();
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			 
		    @Override
		    public void run() {
		        handler.post(new Runnable() {
		            public void run() {
		            	//WebView will be visible after the time set
		            	webviewBanner.setVisibility(View.VISIBLE);
		            }
		        });
		    }
		}, delaytime); //wait delaytime milliseconds and then show the banner
		
	}
	
	private void showingresult(){
        
		int day=dtBOD.getDayOfMonth();
        int month=dtBOD.getMonth()+1;
        int year=dtBOD.getYear();
        int num_bod=result.get_result(year, month, day);
             
        String fullresult;
        
        try
        {
            fullresult="រាសី\u200bសំរាប់ ថ្ងៃ "+dailyhoroscope.getString("day");
            fullresult=fullresult+" ខែ "+dailyhoroscope.getString("month");
            fullresult=fullresult+" ឆ្នាំ "+dailyhoroscope.getString("year");
            fullresult=fullresult+" "+dailyhoroscope.getString(""+num_bod);
            fullresult=fullresult+" ។ ចង់បានថ្ងៃថ្មីជាងគេ សូមភ្ជាប់អ៊ីនធឺណេត រួចចុចទាញយកថ្មីៗ!៕";
            fullresult=fullresult+"\n";
        }
        catch(Exception e)
        {
            fullresult="សូមភ្ជាប់អ៊ីនធឺណេត រួចចុចទាញយកថ្មីៗ!!!";
        }        
        
        scView.setVisibility(View.VISIBLE);
		result1.setText(fullresult);
		result1.setVisibility(View.VISIBLE);
		//Open the Banner
		OpenBanner();
		//Hide Softkeyboard
		InputMethodManager inputManager = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.hideSoftInputFromWindow(scView.getWindowToken(),0);
		
		//save setting
		savesetting();
        
        
	}
	
		
	//Method Close_Banner to set visibility to gone for webviewBanner
	private void CloseBanner(){
		webviewBanner.setVisibility(View.GONE);				
	}	
	
	//Method to check whether the phone is online before displaying banner or right after clicking going button.
	//It also sets the delay before the banner is displayed.
	private boolean isOnline() {
	   
		boolean online=false;
	    ConnectivityManager cm = 
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) 
	    {	    	     	
	    	//Retreive http banner link
			new RetreiveFeedTask().execute(urlPass);		
			//Load the banner image
			if(isWebUrl(imagurl))
			{
				webviewBanner.loadUrl(imagurl);
			}
			
	    	delaytime=15000;
	    	online=true;
	    }
	    else
	    {
	       //Load URL from Asset file banner if there is no internet connection.
	      webviewBanner.loadUrl("file:///android_asset/banner/Banner.jpg");
	      delaytime=1000;
	    }
	    
	    
	    return online;
	}
	
	private boolean isWebUrl(String url) {
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.aboutdp, menu);
		return true;
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		 MenuInflater inflater = getMenuInflater();
		 inflater.inflate(R.menu.aboutdp, menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		if(item.getTitle().equals("About Developer"))
		{
			Intent ab = new Intent("com.gallaria.cishoroscopesun.ABOUTDP");
			startActivity(ab);
		}
		else if(item.getTitle().equals("Exit"))
		{
			finish();
		}
		return true;
	}
	
	private class ReadHoroscopeJSONFeedTask extends AsyncTask<String, Void, String> {
		
		//Create a worker thread to read data via HTTP Request
		protected String doInBackground(String... urls) {
			return readJSONFeed(urls[0]);			
		}
		//Display data read from URL
		@Override
		protected void onPostExecute(String result){


		    try {
		        //Transform JSON file pass by URL to JSON file local.
		    	jsonObject = new JSONObject(result);
		    	dailyhoroscope = new JSONObject(jsonObject.getString("dailyhoroscope"));
		        
		        if(!result.equals("")){write2file(result, LOCALJSON);} 
		        
		        //Let show the result		
		            pbupdate.setVisibility(View.GONE);
		            showingresult();
		        
		        
		        	         
		    }catch(Exception e){
			    	        
		    	Log.d("Read daily horoscope JSONFeedTask", e.getLocalizedMessage());
		    	pbupdate.setVisibility(View.GONE);
		       	
		    }            
		}
	}
	
	private class RetreiveFeedTask extends AsyncTask<String, Void, String> 
	{
        URL url;  
        String line="";
        BufferedReader rd;
		protected String doInBackground(String... urls) {
			try {
            
				url = new URL(urls[0]);
            
				URLConnection connection = url.openConnection();
            
				//Get the URL response using BufferedReader.
				rd = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            
				//Read the first line of the URL response. It contains information separated by spaces.
				line= rd.readLine();
				rd.close();
            							
			} catch (Exception ex){
				return "";
			}  
            
			return line;
		}
       
		@Override
		protected void onPostExecute(String text) {    
	         
			// readLine() gives null for an empty response
			if(text!=null && text.length()>0)       
			{
				String[] parts = text.split(" ");
	         
				//Store data into imagurl and clickurl
				imagurl=parts[0];
				clickurl=parts.length>1 ? parts[1] : "";
			}
		}
	}
	
	public void btnUpdate_click(View v){
		
		try{
			pbupdate.setVisibility(View.VISIBLE);
			//Retrieve horoscope from internet url and refresh horoscope display.
			new ReadHoroscopeJSONFeedTask().execute(URLJSON);		
		}
		catch(Exception e)
		{			
			Log.d(Start.class.getName(), e.getMessage());
		}		
	}
	
	private String readFromFile(String filename) 
	{
		String ret = "";
 
		try 
		{
			InputStream inputStream = openFileInput(filename);
 
			if ( inputStream != null ) 
			{
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
 
				while ( (receiveString = bufferedReader.readLine()) != null ) 
				{
					stringBuilder.append(receiveString);
				}
 
				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) 
		{
			Log.e(TAG, "File Not Found: " + e.toString());
		} 
		catch (IOException e) 
		{
			Log.e(TAG, "Can not read file: " + e.toString());
		}
 
		return ret;
	}
	 
	//  Write internal file Mode_Private
	private void write2file(String data, String filename) 
	{
		try 
		{
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(openFileOutput(filename, Context.MODE_PRIVATE));
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		}
		catch (IOException e) 
		{
			Log.e(TAG, "File write failed: " + e.toString());
		} 
	}

}
