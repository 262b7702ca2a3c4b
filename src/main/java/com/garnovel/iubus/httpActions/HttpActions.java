/*
 * Calls a REST backend over HTTP and turns its JSON replies into model wrapper objects with Gson.
 * Each request method builds a fresh client through getNewHttpClient, appends a path constant to
 * URL_ENVIROMENT, and sends either a form-encoded POST or a GET. The two login calls throw
 * HttpResponseException on a non-200 status and parse the body. The other POST calls only pass the
 * reply to printHttpResponse for logging, while the GET calls return null (or an empty list) on
 * failure and parse the body otherwise. The only shared state is the set of public static URL
 * fields, so reassigning URL_ENVIROMENT redirects every call except the one that uses the absolute
 * planner URL.
 */
package com.garnovel.iubus.httpActions;

import com.google.gson.Gson;
import com.garnovel.iubus.context.ApplicationContext;
import com.garnovel.iubus.model.DirectionWrapper;
import com.garnovel.iubus.model.RoutePointWrapper;
import com.garnovel.iubus.model.RouteWrapper;
import com.garnovel.iubus.model.ShapePointWrapper;
import com.garnovel.iubus.model.StopTimeWrapper;
import com.garnovel.iubus.model.StopWrapper;
import com.garnovel.iubus.model.UserFriendWrapper;
import com.garnovel.iubus.model.UsuarioWrapper;
import com.garnovel.iubus.model.VehicleWrapper;
import com.garnovel.iubus.model.ViagemHistoryWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Stateless holder of static request helpers and public, non-final URL fields that any caller can
 * reassign at runtime; nothing is cached between calls.
 */
public class HttpActions {
	
	
	// INIT URL
	public static String URL_HOMOLOGACAO = "http://203.0.113.10:8080/";
	public static String URL_PRODUCAO = "https://api-prod.example/";
	/**
	 * Base prefix for every relative path below. The paths are joined by plain concatenation, so
	 * the base must end with "/" and no path may start with one.
	 */
	public static String URL_ENVIROMENT = URL_PRODUCAO;
	
	//INIT API_REST - GET
	public static String URL_GET_DIRECTIONS_BY_LINE_NUMBER = "iubus-core-api/routes/directions/";
	public static String URL_GET_DIRECTIONS_BY_ID_ROUTE = "iubus-core-api/routes/directions/byid/";
	public static String URL_GET_ROUTES = "iubus-core-api/routes/by_number_or_name/";
	public static String URL_GET_SHAPES = "iubus-core-api/shapes/";
	public static String URL_GET_STOPS = "iubus-core-api/stops/byshape/";
	public static String URL_GET_VEHICLES = "iubus-core-api/veiculos/byshape/";
	public static String URL_POST_COLLECTION = "iubus-core-api/user/collectposition/";
	public static String URL_START_TRIP = "iubus-core-api/viagem/iniciar";
	public static String URL_END_TRIP = "iubus-core-api/viagem/terminar/";
	public static String URL_GET_HISTORICO_VIAGEM = "iubus-core-api/viagem/historico"; 
	public static String URL_GET_ROUTES_IN_STOP = "iubus-core-api/routes/from_stop/";
	public static String URL_GET_STOP_TIME_BY_SHAPE_AND_STOP = "iubus-core-api/stoptime/by_shape_and_stop?";
	public static String URL_GET_STOPS_NEAREST = "iubus-core-api/stops/nearest?";
	public static String URL_GET_FACEBOOK_FRIENDS = "iubus-core-api/facebook/friends/";
	/**
	 * Absolute URL with a fixed query. Only testeXML2 reads it, and it is never joined with
	 * URL_ENVIROMENT.
	 */
	public static String URL_OPEN_TRIP_PLANNER = "http://192.168.2.115:8080/otp/routers/teste/plan?fromPlace=-22.91033,-43.21609&toPlace=-22.93184,-43.23257";
	//END API_REST 
	
	//INIT API_REST - POST
	public static String URL_POST_LOGIN = "iubus-core-api/user/login";
	public static String URL_POST_LOGIN_FACEBOOK = "iubus-core-api/facebook/login";
	/**
	 * Listed with the POST paths but read by getUser as a GET, with the query string appended
	 * directly after it.
	 */
	public static String URL_GET_USER = "iubus-core-api/user";
	public static String URL_SHARE_LOCATION = "iubus-core-api/user/sharelocation";
	public static int MINUTOS_BUSCA_VEICULOS = 30;
	//END API_REST POST
	
	
	public static UsuarioWrapper login(String imei, String regId) throws ClientProtocolException, IOException, ConnectException{
		
		HttpClient httpclient = getNewHttpClient();

        HttpPost httppost = new HttpPost(URL_ENVIROMENT + URL_POST_LOGIN);
        // The initial capacity of 1 is only a hint; the list grows to hold both pairs.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        
        nameValuePairs.add(new BasicNameValuePair("imei_celular", imei));
        nameValuePairs.add(new BasicNameValuePair("reg_id", regId));
                
        // With no charset argument, HttpClient 4's UrlEncodedFormEntity encodes as ISO-8859-1,
        // unlike loginFacebook, which passes UTF-8.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

        HttpResponse response = httpclient.execute(httppost); 
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
        	throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
        
        // The body stream is read to its end by Gson below; the status check above guarantees only
        // 200 replies reach it.
        InputStream source = response.getEntity().getContent();		
		
        Gson gson = new Gson();
        // InputStreamReader without a charset decodes with the platform default charset.
        Reader reader = new InputStreamReader(source);
		// Gson returns null for an empty body and throws its unchecked JsonSyntaxException for
		// malformed JSON, so callers can get null here despite the 200 check.
		UsuarioWrapper user = gson.fromJson(reader, UsuarioWrapper.class);
        return user;
        
	}
	
	/**
	 * Posts the sharing flag for a device. Because the reply is only printed, a non-200 status
	 * does not throw, unlike login.
	 */
	public static void shareLocation(String imei, String idFacebook, Boolean shareLocation) throws ClientProtocolException, IOException, ConnectException {
		
		HttpClient httpclient = getNewHttpClient();

        HttpPost httppost = new HttpPost(URL_ENVIROMENT + URL_SHARE_LOCATION);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        
        nameValuePairs.add(new BasicNameValuePair("imei_celular", imei));
        // id_facebook is sent only when present, so the server sees either two or three fields.
        if(idFacebook!=null)
        	nameValuePairs.add(new BasicNameValuePair("id_facebook", idFacebook));
        
        // Boolean.toString yields "true" or "false". A null shareLocation throws
        // NullPointerException here, before any request is sent.
        nameValuePairs.add(new BasicNameValuePair("value", shareLocation.toString()));		     
        
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
         
        HttpResponse response = httpclient.execute(httppost); 
        
        // XmlException and IllegalStateException from printing are logged and swallowed. An
        // IOException while reading the body still propagates through the method's throws clause.
        try {
			printHttpResponse(response);
		} catch (XmlException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}        
	}
	
	/**
	 * Same flow as login but with the profile fields. Non-200 throws HttpResponseException, and a
	 * 200 reply is parsed into UsuarioWrapper, which may be null for an empty body.
	 */
	public static UsuarioWrapper loginFacebook(String imei, String facebookId, String nome, String email, String authToken, String regId) throws ClientProtocolException, IOException, XmlException, IllegalStateException, ConnectException{
		
		HttpClient httpclient = getNewHttpClient();

        HttpPost httppost = new HttpPost(URL_ENVIROMENT + URL_POST_LOGIN_FACEBOOK);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        
        nameValuePairs.add(new BasicNameValuePair("imei_celular", imei));
        nameValuePairs.add(new BasicNameValuePair("id_facebook", facebookId));
        nameValuePairs.add(new BasicNameValuePair("nome", nome));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("auth_token", authToken));
        nameValuePairs.add(new BasicNameValuePair("reg_id", regId));
                
        // The explicit UTF-8 charset makes accented names and emails percent-encode as UTF-8
        // bytes; the other form posts in this class use the entity's default charset.
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
        
        HttpResponse response = httpclient.execute(httppost);   
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
        	throw new HttpResponseException(response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
        
        InputStream source = response.getEntity().getContent();		
		
        Gson gson = new Gson();
        Reader reader = new InputStreamReader(source);
		UsuarioWrapper user = gson.fromJson(reader, UsuarioWrapper.class);
		
		return user;
	}
	
	/**
	 * Starts a trip for a shape at a position and time, all sent as the caller's strings without
	 * reformatting. The reply is only logged.
	 */
	public static void startTrip(String imei, String shapeId, String lat, String lon, String dataHora) throws ClientProtocolException, IOException, ConnectException {
		
		HttpClient httpclient = getNewHttpClient();

        HttpPost httppost = new HttpPost(URL_ENVIROMENT + URL_START_TRIP);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("imei_celular", imei));
        nameValuePairs.add(new BasicNameValuePair("shape_id", shapeId));
        nameValuePairs.add(new BasicNameValuePair("lat", lat));
        nameValuePairs.add(new BasicNameValuePair("lon", lon));
        nameValuePairs.add(new BasicNameValuePair("data_hora", dataHora));
        
        // Unlike endTrip and collectPosition, which take the id as an argument, this method reads
        // it from ApplicationContext at call time. The field is omitted when that value is null.
        String facebookId = ApplicationContext.getCurrentUserFacebookId();
        
        if(facebookId != null)
        	nameValuePairs.add(new BasicNameValuePair("id_facebook", facebookId));
        
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
         
        HttpResponse response = httpclient.execute(httppost); 
        
        try {
			printHttpResponse(response);
		} catch (XmlException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
        
        
	}
	
	/**
	 * Ends the trip with the final position, distance and time; the optional id is added only when
	 * it is non-null. The reply is logged and not checked.
	 */
	public static void endTrip(String imei, String lat, String lon, String distancia, String dataHora, String idFacebook) throws ClientProtocolException, IOException, ConnectException {
		
		HttpClient httpclient = getNewHttpClient();

        HttpPost httppost = new HttpPost(URL_ENVIROMENT + URL_END_TRIP);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("imei_celular", imei));
        nameValuePairs.add(new BasicNameValuePair("distancia", distancia));
        nameValuePairs.add(new BasicNameValuePair("lat", lat));
        nameValuePairs.add(new BasicNameValuePair("lon", lon));
        nameValuePairs.add(new BasicNameValuePair("data_hora", dataHora));
        
        if(idFacebook != null)
        	nameValuePairs.add(new BasicNameValuePair("id_facebook", idFacebook));
         
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                 
        HttpResponse response = httpclient.execute(httppost); 
        
        try {
			printHttpResponse(response);
		} catch (XmlException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
        
        
	}
	
	/**
	 * Uploads one position sample. The time goes out as data_hora_coleta, not the data_hora name
	 * used by the trip calls.
	 */
	public static void collectPosition(String imei, String lat, String lon, String dataHora, String facebookId) throws ClientProtocolException, IOException, ConnectException {
		
		HttpClient httpclient = getNewHttpClient();

        HttpPost httppost = new HttpPost(URL_ENVIROMENT + URL_POST_COLLECTION);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        
        nameValuePairs.add(new BasicNameValuePair("imei_celular", imei));
        nameValuePairs.add(new BasicNameValuePair("lat", lat));
        nameValuePairs.add(new BasicNameValuePair("lon", lon));
        nameValuePairs.add(new BasicNameValuePair("data_hora_coleta", dataHora));
        
        if(facebookId != null)
        	nameValuePairs.add(new BasicNameValuePair("id_facebook", facebookId));
        
        
        System.out.println("DATA HORA ENVIADA: " + dataHora);     
        
                
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
         
        HttpResponse response = httpclient.execute(httppost); 
        
        try {
			printHttpResponse(response);
		} catch (XmlException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
        
        
	}
	
	/**
	 * GETs the directions for a line number appended raw to the path. It returns null on a non-200
	 * status, on any IOException, or when the body is empty.
	 */
	public static DirectionWrapper[] getTripDirections(String lineNumber) throws ConnectException{
		
		DirectionWrapper[] wrappers = null;	
		
		
		HttpClient client = getNewHttpClient();
		

		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_DIRECTIONS_BY_LINE_NUMBER+lineNumber);
		
		InputStream source;
		
		try {
			// ConnectException is a subclass of IOException, so a failed connect is caught below
			// and turned into a null result rather than reaching the caller.
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return wrappers; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			// abort releases the connection held by this request before returning.
			getRequest.abort();
			return wrappers;
		}	

		// Parsing runs outside the try, so Gson's unchecked JsonIOException or JsonSyntaxException
		// from a broken stream or bad JSON propagates to the caller.
		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		wrappers = gson.fromJson(reader, DirectionWrapper[].class);						
			
		return wrappers;
	}
	
	/**
	 * Same contract as getTripDirections, but it looks the directions up by route id under the
	 * byid path and logs the final URL.
	 */
	public static DirectionWrapper[] getTripDirectionsByIdRoute(String idRoute) throws ConnectException{
		
		DirectionWrapper[] wrappers = null;	
		
		
		HttpClient client = getNewHttpClient();
		

		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_DIRECTIONS_BY_ID_ROUTE+idRoute);
		System.out.println("URL: + " + getRequest.getURI().toString());
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return wrappers; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return wrappers;
		}	

		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		wrappers = gson.fromJson(reader, DirectionWrapper[].class);						
			
		return wrappers;
	}
	
	/**
	 * Returns null on a non-200 status or IOException, and an empty list for an empty body.
	 * Otherwise it returns a fixed-size list backed by the parsed array, so add and remove throw.
	 */
	public static List<RouteWrapper> getRoutes(String numberOrName) throws ConnectException{		
		HttpClient client = getNewHttpClient();
		String encodedUrlParameters = null;
		
		try {
			// URLEncoder form-encodes the text; for example "Linha 10" becomes "Linha+10" and "ç"
			// becomes "%C3%A7". A null numberOrName throws NullPointerException here.
			encodedUrlParameters = URLEncoder.encode(numberOrName, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_ROUTES + encodedUrlParameters);
		System.out.println("URL: + " + getRequest.getURI().toString());
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return null; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return null;
		}	

		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		RouteWrapper[] response = gson.fromJson(reader, RouteWrapper[].class);
		
		return (response!=null ? Arrays.asList(response) : new ArrayList<RouteWrapper>());
	}
	
	/**
	 * Returns the raw parsed array rather than a list, so an empty body and a failed request both
	 * yield null.
	 */
	public static ShapePointWrapper[] getShapePoints(String shapeId) throws ConnectException {
		ShapePointWrapper[] wrappers = null;	

		HttpClient client = getNewHttpClient();

		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_SHAPES + shapeId);
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return wrappers; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return wrappers;
		}	

		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		wrappers = gson.fromJson(reader, ShapePointWrapper[].class);						
			
		return wrappers;
	}
	
	/**
	 * Stops for one shape, with the id appended as the last path segment. It returns null on
	 * failure, an empty list for an empty body, else a fixed-size list.
	 */
	public static List<StopWrapper> getStops(String shapeId) throws ConnectException {
		List<StopWrapper> list = null;	
		
		HttpClient client = getNewHttpClient();

		// The id is appended unencoded, and HttpGet parses the whole string as a URI, so an id
		// containing a space or other illegal character makes this constructor throw
		// IllegalArgumentException.
		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_STOPS + shapeId);
		System.out.println("URL: + " + getRequest.getURI().toString());
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return list; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return list;
		}	

		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		StopWrapper[] response = gson.fromJson(reader, StopWrapper[].class);
		list = (response!=null ? Arrays.asList(response) : new ArrayList<StopWrapper>());
				
			
		return list;
	}
	
	/**
	 * Returns the stops nearest to a point, with the same null, empty and fixed-size list contract
	 * as getStops.
	 */
	public static List<StopWrapper> getStopsNearest(String lat, String lon) throws ConnectException {
		List<StopWrapper> list = null;	
		
		HttpClient client = getNewHttpClient();

		// The coordinates are appended as given after the "?" path. For lat "1.5" and lon "2.5"
		// the request ends in "stops/nearest?lat=1.5&lon=2.5".
		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_STOPS_NEAREST + "lat=" + lat + "&lon=" + lon);
		System.out.println("URL: " + getRequest.getURI().toString());
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);			

			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return list; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return list;
		}	

		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		StopWrapper[] response = gson.fromJson(reader, StopWrapper[].class);
		
		list = (response!=null ? Arrays.asList(response) : new ArrayList<StopWrapper>());
				
			
		return list;
	}
	
	/**
	 * Vehicles for one shape. It returns null on failure, an empty list for an empty body, and
	 * otherwise a fixed-size list backed by the parsed array.
	 */
	public static List<VehicleWrapper> getVehicles(String shapeId) throws ConnectException {
		List<VehicleWrapper> list = null;	
		
		HttpClient client = getNewHttpClient();

		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_VEHICLES + shapeId);
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return list; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return list;
		}	

		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		VehicleWrapper[] response = gson.fromJson(reader, VehicleWrapper[].class);
		list = (response!=null ? Arrays.asList(response) : new ArrayList<VehicleWrapper>());
				
			
		return list;
	}

	/**
	 * Friends for a Facebook id, with the same null, empty and fixed-size list contract as
	 * getVehicles. It logs the full URL before sending.
	 */
	public static List<UserFriendWrapper> getFacebookFriends(String facebookId) throws ConnectException {
		List<UserFriendWrapper> list = null;	

		HttpClient client = getNewHttpClient();
		System.out.println("CHAMANDO HTTP PARA BUSCAR AMIGOS!!!!!!!!!!!!!!!!!!!!!!!!");
		
		System.out.println(URL_ENVIROMENT + URL_GET_FACEBOOK_FRIENDS + facebookId );

		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_FACEBOOK_FRIENDS + facebookId );
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return list; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return list;
		}	

		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		UserFriendWrapper[] response = gson.fromJson(reader, UserFriendWrapper[].class);
		list = (response!=null ? Arrays.asList(response) : new ArrayList<UserFriendWrapper>());
				
			
		return list;
	}
	
	/**
	 * Fetches the fixed planner URL, prints the raw body, parses it as XML and prints the element
	 * named response. Nothing is returned, and an IOException only aborts the request.
	 */
	public static void testeXML2(){
		HttpClient client = getNewHttpClient();
		
		HttpGet getRequest = new HttpGet(URL_OPEN_TRIP_PLANNER);
		HttpResponse getResponse;
		
		try {
			getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();

			HttpEntity getResponseEntity = getResponse.getEntity();
			Element elemento = null;
			if (getResponseEntity != null) {		

				// Buffering copies the body into memory so it can be read twice: once for the
				// printed string and again for the XML parse. A raw entity stream can be read only
				// once.
				HttpEntity bufferedHttpEntity = new BufferedHttpEntity(getResponseEntity);

				System.out.println(EntityUtils.toString(bufferedHttpEntity));

				Document document;

				try {

					document = DOMHelper.getDocument(bufferedHttpEntity.getContent());				
					
					// getElementsByTagName searches descendants only, so a root <response> is taken as is.
					Element raiz = document.getDocumentElement();
					elemento = raiz.getNodeName().equals("response") ? raiz : (Element) raiz.getElementsByTagName("response").item(0);
					// When the document has no response element, item(0) is null and this call
					// throws NullPointerException, which neither catch below handles.
					System.out.println(elemento.toString());

				} catch (XmlException e) {
					System.out.println(e.getMessage());
					e.printStackTrace();
				} catch (IllegalStateException e) {
					System.out.println(e.getMessage());
					e.printStackTrace();
				}		

				bufferedHttpEntity.consumeContent();
			}

		} catch (IOException e) {
			getRequest.abort();
		}

	}
	
	/**
	 * Returns trip history for a device, optionally narrowed by Facebook id. The failure contract
	 * differs from the other GETs: a non-200 status gives an empty mutable list, while an
	 * IOException gives null.
	 */
	public static List<ViagemHistoryWrapper> getHistoricoViagem(String imei, String facebookId) throws ConnectException {
		String params = "";
		HttpClient client = getNewHttpClient();
		
		// For imei "123" and facebookId "9" the query is "?imei_celular=123&id_facebook=9"; with a
		// null facebookId it is "?imei_celular=123". Values are appended without encoding.
		if(facebookId != null) 
			params = "?imei_celular=" + imei + "&id_facebook=" + facebookId;
		else
			params = "?imei_celular=" + imei;		
		
		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_HISTORICO_VIAGEM + params);
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return new ArrayList<ViagemHistoryWrapper>(); 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return null;
		}	
		
		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		ViagemHistoryWrapper[] response = gson.fromJson(reader, ViagemHistoryWrapper[].class);
		return (response!=null ? Arrays.asList(response) : new ArrayList<ViagemHistoryWrapper>());
	}
	
	/**
	 * GETs the user record with the same query building as getHistoricoViagem. It returns null on
	 * a non-200 status, on an IOException, or when the body is empty.
	 */
	public static UsuarioWrapper getUser(String imei, String facebookId) throws ConnectException {
		UsuarioWrapper wrapper = null;
		String params = "";
		HttpClient client = getNewHttpClient();
		
		if(facebookId != null) 
			params = "?imei_celular=" + imei + "&id_facebook=" + facebookId;
		else
			params = "?imei_celular=" + imei;		
		
		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_USER + params);
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return wrapper; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return wrapper;
		}	
		
		
		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		wrapper = gson.fromJson(reader, UsuarioWrapper.class);

		
			
		return wrapper;
	}
	
	/**
	 * Routes that pass through the given stop. It returns null on failure, an empty list for an
	 * empty body, else a fixed-size list.
	 */
	public static List<RoutePointWrapper> getRoutesInStops(String stopId) throws ConnectException {
			List<RoutePointWrapper> list = null;	
			
			HttpClient client = getNewHttpClient();

			// The stop id becomes the last path segment after "routes/from_stop/". The final URL
			// is printed for logging.
			HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_ROUTES_IN_STOP + stopId);
			System.out.println("URL: + " + getRequest.getURI().toString());
			
			InputStream source;
			
			try {
				HttpResponse getResponse = client.execute(getRequest);
				final int statusCode = getResponse.getStatusLine().getStatusCode(); 
				 
				if (statusCode != HttpStatus.SC_OK) {
					return list; 
				}
				 
				HttpEntity getResponseEntity = getResponse.getEntity();
				
				source = getResponseEntity.getContent();	
				
			} catch (IOException e) {
				getRequest.abort();
				return list;
			}	

			Gson gson = new Gson();
			Reader reader = new InputStreamReader(source);
			RoutePointWrapper[] response = gson.fromJson(reader, RoutePointWrapper[].class);
			list = (response!=null ? Arrays.asList(response) : new ArrayList<RoutePointWrapper>());
					
				
			return list;
		}
	
	/**
	 * Stop times for one shape at one stop, with the same null, empty and fixed-size list contract
	 * as getStops.
	 */
	public static List<StopTimeWrapper> getStopTimesFromShapeAndStop(String shapeId, String stopId) throws ConnectException {
		List<StopTimeWrapper> list = null;	
		
		HttpClient client = getNewHttpClient();

		// Both ids go into the query unencoded. For shape "S1" and stop "P2" the request ends in
		// "by_shape_and_stop?shape_id=S1&stop_id=P2".
		HttpGet getRequest = new HttpGet(URL_ENVIROMENT + URL_GET_STOP_TIME_BY_SHAPE_AND_STOP + "shape_id=" + shapeId + "&stop_id=" + stopId);
		System.out.println("URL: " + getRequest.getURI().toString());
		
		InputStream source;
		
		try {
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode(); 
			 
			if (statusCode != HttpStatus.SC_OK) {
				return list; 
			}
			 
			HttpEntity getResponseEntity = getResponse.getEntity();
			
			source = getResponseEntity.getContent();	
			
		} catch (IOException e) {
			getRequest.abort();
			return list;
		}	

		Gson gson = new Gson();
		Reader reader = new InputStreamReader(source);
		StopTimeWrapper[] response = gson.fromJson(reader, StopTimeWrapper[].class);
		list = (response!=null ? Arrays.asList(response) : new ArrayList<StopTimeWrapper>());
				
			
		return list;
	}
    
    
    
    
    /**
     * Logs a reply's status line and then its body, read fully into memory. When the entity is
     * null, only the status is printed.
     */
    public static void printHttpResponse(HttpResponse response) throws IOException, XmlException, IllegalStateException{
		System.out.println("------Response Status------");
		System.out.println(response.getStatusLine().toString());

		final int statusCode = response.getStatusLine().getStatusCode();
		
		System.out.println("------Consuming Response Entity------");
		HttpEntity entity = response.getEntity();

		if (entity != null) {
			
			// Wrapping in BufferedHttpEntity reads the whole stream once, which lets the body be
			// printed and its byte length reported from the buffered copy.
			HttpEntity bufferedEntity = new BufferedHttpEntity(entity);
			// EntityUtils.toString decodes with the charset from the Content-Type header, falling
			// back to ISO-8859-1 when none is given.
			System.out.println(EntityUtils.toString(bufferedEntity));

			System.out.println(bufferedEntity.getContentLength() + " bytes");
		}
    }
    
    /**
     * Builds a new client with its own thread-safe connection manager on every call. Nothing is
     * pooled across calls, so connections can be reused only within the client one method holds.
     */
    private static HttpClient getNewHttpClient() {
        try {
            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            // Sets the protocol-level default content charset parameter on the client; the form
            // entities above still use the charset chosen in their own constructors.
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            // Plain sockets serve http on port 80, and the default SSL socket factory serves https
            // on port 443. These are the two schemes the base URLs use.
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            DefaultHttpClient client = new DefaultHttpClient(ccm, params); 
            return client;
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }
}
