package com.garnovel.iubus.httpActions;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;

@SuppressWarnings("deprecation")
public class HttpHelper {
		
	/**
	 * Socket read timeout of 5000 ms; the connect timeout below is 3000 ms. Both are applied to
	 * the shared client on every request.
	 */
	public static final int HTTP_METHOD_TIMEOUT = 5 * 1000; //milissegundos
	
	public static final int HTTP_CONNECTION_TIMEOUT = 3 * 1000; //3 segundos
	
	
	/**
	 * A single client shared by all requests, so cookies set by one response are sent on later
	 * requests.
	 */
	private static DefaultHttpClient httpClient;
	
	/**
	 * Imprime, no sistema, os nomes dos cookies existentes no objeto instanciado do httpClient.
	 * 
	 * @param httpClient httpClient cujos cookies serão listados
	 */
	private static void printCookies(DefaultHttpClient httpClient) {		
		System.out.println("------Cookies------");
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();		
		if (cookies.isEmpty()) {
			System.out.println("Não existem cookies.");
		} else {			
		    for (Cookie c : cookies) {		    	
		    	System.out.println("- " + c.getName());
		    }
		}
	}
	
	/**
	 * Verifica o código de retorno do status http
	 * 
	 * @param statusCode código de status da resposta
	 * @throws HttpException se o status for diferente de 200
	 */
	private static void processHttpStatus (int statusCode) throws HttpException {
		
		// Anything other than exactly 200 throws, including other success codes such as 201 or
		// 204.
		if (statusCode != HttpStatus.SC_OK) {
															
			//Valor default
			String msg = HttpException.MSG_STATUS_DEFAULT_ERROR;
			
			switch (statusCode) {							
				case HttpStatus.SC_UNAUTHORIZED:					
					msg = HttpException.MSG_STATUS_401_ERROR;
					break;							
				case HttpStatus.SC_NOT_FOUND:
					msg = HttpException.MSG_STATUS_404_ERROR;
					break;
				case HttpStatus.SC_UNPROCESSABLE_ENTITY:
					msg = HttpException.MSG_STATUS_422_ERROR;			
					break;
				case HttpStatus.SC_INTERNAL_SERVER_ERROR:
					msg = HttpException.MSG_STATUS_500_ERROR;
					break;
				default:									
					break;
			}											
			// The numeric status code is not part of the message.
			throw new HttpException(msg);
			
		}
		//else Status == 200, ou seja, ok		
	}

	/**
	 * The entity is buffered so it can be read twice: once logged by EntityUtils.toString, then
	 * parsed. Without buffering, the log call would exhaust the stream. A null entity yields a
	 * null Document.
	 */
	private static Document getDocumentFromHttpRequest(HttpEntity entity) throws HttpException, XmlException {
		System.out.println("------Consuming Response Entity------");
	    
		Document doc = null;
		
	    try {
			if (entity != null ) {
				//Problema no InputStream, use a BufferedHttpEntity from the start
				entity = new BufferedHttpEntity(entity);
				System.out.println(EntityUtils.toString(entity));
				//converte o httpEntity recebido em InputStream e em seguida em um document XML						
				doc = DOMHelper.getDocument(entity.getContent());
						
				//Garante que todo o conteúdo do InputStream foi consumido
				entity.consumeContent();
			}
		} catch (SocketException e) {
			// SocketException and InterruptedIOException are IOException subclasses, so they must
			// be caught before IOException or their specific messages are never reached.
			throw new HttpException(HttpException.MSG_IO_SOCKET_ERROR);
		} catch (InterruptedIOException e) {
			throw new HttpException(HttpException.MSG_IO_TIMEOUT_ERROR);
		} catch (IOException e) {
			throw new HttpException(HttpException.MSG_IO_DEFAULT_ERROR);
		}
	    
	    return doc;
	}
	
	/**
	 * Lazily creates the shared client and rewrites its timeouts. Any non-200 status throws
	 * HttpException before the entity is returned, so error bodies are never parsed.
	 */
	public static HttpEntity performHttpRequestToDocument (HttpRequestBase  method) throws HttpException, XmlException {
	   
		if (httpClient == null) {
			//Instantiate persistent HttpClient
			initializeHttpClient ();
		}					
		
		//Declara os objetos de resposta 		
		HttpResponse response = null;		
	    
		//Confgura a conexao do HTTPClient com parâmetros estáticos
		HttpParams httpParams = httpClient.getParams();
		//Tempo de timeout, em milisegundos
		HttpConnectionParams.setConnectionTimeout(httpParams, HTTP_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, HTTP_METHOD_TIMEOUT);	   
	    
	    try {
	    	//Executa a requisição
	    	response = httpClient.execute(method);	        	
	         
	        System.out.println("------Response Status------");
	        System.out.println(response.getStatusLine().toString());	        
  
	        //Checa por possíveis erros de response
	        int statusCode = response.getStatusLine().getStatusCode();
	        // The shared client keeps one connection, released only once the body is read.
	        if (statusCode != HttpStatus.SC_OK) EntityUtils.consume(response.getEntity());
	        processHttpStatus(statusCode);
	            
	        printCookies(httpClient);
	        return response.getEntity();	        
	         
		} catch (SocketException e) {
			throw new HttpException(HttpException.MSG_IO_SOCKET_ERROR);
		} catch (InterruptedIOException e) {
			throw new HttpException(HttpException.MSG_IO_TIMEOUT_ERROR);
		} catch (IOException e) {
			throw new HttpException(HttpException.MSG_IO_DEFAULT_ERROR);
		}
	}
	
	/**
	 * Replaces any existing client, dropping its cookies.
	 */
	public static void initializeHttpClient () {
		//Instantiate persistent HttpClient
			httpClient  = new DefaultHttpClient();		
	}
	
	/**
	 * Does nothing if no client was ever created. The next request creates a new client.
	 */
	public static void finalizeHttpClient () {
		if ( httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
	}
	
	/**
	 * Realiza uma requisição POST com os parâmetros informados.
	 * retorna seu conteúdo como um XML, conteúdo da mensagem é dado como Document XML DOM, 
	 * pronto para ser processado
	 * 
	 * @param postVariableURL URL de destino do POST
	 * @param postVariables parâmetros nome-valor do POST
	 * @return conteúdo da requisição como Document XML DOM
	 * @throws HttpException
	 * @throws XmlException
	 */
	public static Document performHttpPostToDocument(String postVariableURL, List<NameValuePair> postVariables) throws HttpException,XmlException {

		// Expect: 100-continue is disabled below so the form body goes out with the headers
		// instead of waiting for an interim reply.
		HttpPost httpPost = new HttpPost(postVariableURL);			
		//Parâmetro de extensão, continuar após obter a resposta ou não.
		httpPost.getParams().setParameter(CoreProtocolPNames.USE_EXPECT_CONTINUE, false);
		
		//Transforma a lista de nome-valor e define como parâmetros do POST		
		try {
			//Seta métodos do POST
			httpPost.setEntity(new UrlEncodedFormEntity(postVariables, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch is not expected to run.
			throw new HttpException(HttpException.MSG_IO_ENCODING_ERROR);
		}	
		
			
		// The flow is: send request, check the status, buffer the entity, then parse it into a DOM
		// Document.
		return getDocumentFromHttpRequest(performHttpRequestToDocument(httpPost));
	}
	
	/**
	 * Realiza uma requisição HTTP GET para a URL especificada, retorna seu conteúdo como 
	 * um XML renderizado em um Document XML DOM
	 * 
	 * @param url URL de destino do GET
	 * @return conteúdo da requisição em formato  de XML DOM
	 * @throws HttpException
	 * @throws XmlException
	 */
	public static Document performHttpGetToDocument (String url) throws HttpException, XmlException {
		
		// HttpGet throws IllegalArgumentException for a URL that is not a valid URI.
		HttpGet httpGet = new HttpGet(url);
		
		return getDocumentFromHttpRequest(performHttpRequestToDocument(httpGet));
	}
	
}
