package com.nortevo.ufonerbt.restclient;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Service Client to be run in Background and return Msg Event Queue to ui
 * thread via notifyObservers()
 * 
 *@see observer pattern for more detail
 */

@EBean(scope = EBean.Scope.Default)
public class RestServiceClient extends Observable {


	// the server address can be given as the system property ufonerbt.server
	private String URL = System.getProperty("ufonerbt.server", "http://203.0.113.10:8080/");

	private String request;

	private NetworkStateManager networkStateManager;

	private String timeStamp;
	private String previousTimeStamp = "0000-00-00 00:00:00";

	// one call at a time uses the client's fields; not the Observable's own lock, which the UI thread takes
	private final Object callLock = new Object();

	@RootContext
	Context context;

	private RvtDataSource rvtDataSource;

	private SimpleDateFormat dateFormat;


	/**
	 * 
	 * @param backCommunicator
	 *            Callback object (Observer)
	 * @param params
	 *            request string
	 * @param response
	 *            Class to be returned
	 * @param responseType
	 *            request type; "register" requests are not fetched
	 * 
	 */
	@Background
	public void callService(Observer backCommunicator, String params,
			Class response, String responseType) {
		callService(backCommunicator, params, response, responseType, URL);
	}

	/**
	 * 
	 * @param backCommunicator
	 *            Callback object
	 * @param params
	 *            request string
	 * @param response
	 *            Class to be returned
	 * @param responseType
	 *            request type; "register" requests are not fetched
	 * @param url
	 *            server URL
	 * 
	 */
	@Background
	public void callService(Observer backCommunicator, String params,
			Class response, String responseType, String url) {

		// each call's own result, so a "register" call answers null rather than an earlier result
		Object result = null;
		synchronized (callLock) {
			/*
			 * Initialize the Handler
			 */
			RvtSQLiteHelper.getInstance(context);
			networkStateManager = new NetworkStateManager();
			rvtDataSource = new RvtDataSource(context);

			request = url + params;

			Log.e("url", request);

			/*
			 * first open the database
			 */
			rvtDataSource.open();

			try {

				/*
				 * check for network connection if the connection is available check
				 * for cache is valid otherwise directly get the result from the
				 * cache
				 */
				if (networkStateManager.isOnline(context) && !isCacheValid()) {

					if (networkStateManager.isOnline(context)) {
						if (isCacheValid()) {
							/*
							 * if cache is valid get the model from cache and
							 * deserialize it to object generate from the method
							 */

							result = deserializeObject(rvtDataSource
									.getModel(request));

						} else if (!isCacheValid()) {

							RestTemplate restTemplate = new RestTemplate();
							restTemplate.getMessageConverters().add(
									new GsonHttpMessageConverter());

							byte[] bArray = new byte[0];
							try {
								/*
								 * Get the model from server
								 */
								if (responseType == null
										|| !responseType.equals("register")) {
									result = restTemplate.getForObject(request,
											response);

								}

								bArray = serializeObject(result);

							} catch (Exception e1) {

								/*
								 * if some exception occure add it to exception
								 * model so that exception can be handled on ui side
								 */

								ErrorModel err = new ErrorModel();
								err.setStatus(-1);
								err.setException(e1.toString());
								result = err;
							}

							/*
							 * if the server gave a result store it into cache
							 */
							if (result != null && !(result instanceof ErrorModel))

								rvtDataSource.add(HttpURLConnection.HTTP_OK, request, timeStamp, bArray);

						}

					} else if (!networkStateManager.isOnline(context)
							|| !isCacheValid()) {
						/*
						 * if network is not available or cache is invalid
						 * explicitly set the network related error
						 */
						ErrorModel err = new ErrorModel();
						err.setStatus(-2);
						err.setException("Network Error");
						result = err;

					}

				} else {
					/*
					 * get the result from cache
					 */

					result = deserializeObject(rvtDataSource.getModel(request));
				}

			} catch (Exception e1) {
				/*
				 * if some exception occre particuraly in database related operation
				 */

				ErrorModel err = new ErrorModel();
				err.setStatus(-1);
				err.setException(e1.toString());
				result = err;
			}

		}
		updateUi(backCommunicator, result);
	}

	/**
	 * for updating the Ui thread with the latest result or the cached value
	 * 
	 */
	@UiThread
	public void updateUi(Observer backCommunicator, Object result) {
		Log.i("in Ui update:...", "" + result);
		// only the observer of this call is told, with this call's result
		addObserver(backCommunicator);
		setChanged();
		notifyObservers(result);
		deleteObservers();
	}

	/**
	 * for deserialize the byte stream to object
	 * 
	 * @param byteArray
	 * 
	 * 
	 */
	private Object deserializeObject(byte[] byteArray) throws IOException,
			ClassNotFoundException {

		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(
				byteArray);
		ObjectInputStream objectInputS = new ObjectInputStream(
				byteArrayInputStream);
		Object obj = objectInputS.readObject();

		objectInputS.close();

		return obj;

	}

	/**
	 * for serialize the object to byte stream
	 * 
	 * @param obj
	 * 
	 * 
	 */
	private byte[] serializeObject(Object obj) {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] bs = null;

		try {
			ObjectOutput objectOutput = new ObjectOutputStream(
					byteArrayOutputStream);
			objectOutput.writeObject(obj);
			objectOutput.close();
			bs = byteArrayOutputStream.toByteArray();

		} catch (IOException ioe) {
			Log.e("serializeObject", "error" + ioe);
		}

		return bs;
	}

	/**
	 * check the cache is valid to use
	 * 
	 * 
	 */
	private boolean isCacheValid() {
		long diff = 0;

		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timeStamp = dateFormat.format(new Date());
		previousTimeStamp = rvtDataSource.getTimeStamp(request);

		try {

			diff = dateFormat.parse(timeStamp).getTime()
					- dateFormat.parse(previousTimeStamp).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if (diff < 6) {
			return true;

		} else {
			return false;

		}

	}

}
