/*
 * HTTP-level failure carrying a user-facing message chosen by HttpHelper.
 */
package com.garnovel.iubus.httpActions;

public class HttpException extends CommunicationException {

	static final long serialVersionUID = 1L;	
	
	/**
	 * HttpHelper maps status 401, 404, 422 and 500 to these messages and any other non-200 status
	 * to the default one; a 200 throws nothing.
	 */
	public static final String MSG_STATUS_401_ERROR = "idUFF ou senha incorretos.";
	public static final String MSG_STATUS_404_ERROR = "Endereço de requisição errado.";	
	public static final String MSG_STATUS_422_ERROR = "Erro ao enviar dados.";
	public static final String MSG_STATUS_500_ERROR = "Erro interno do servidor. Por favor tente novamente mais tarde.";
	public static final String MSG_STATUS_DEFAULT_ERROR = "O servidor retornou com uma resposta de erro. Por favor tente novamente mais tarde.";
	
	/**
	 * Transport failures map by type: SocketException to the socket message,
	 * InterruptedIOException (such as a timeout) to the timeout message, any other IOException to
	 * the default.
	 */
	public static final String MSG_IO_DEFAULT_ERROR = "Erro de conexão com o servidor. Verifique o status da sua conexão com a internet e tente de novo.";
	public static final String MSG_IO_SOCKET_ERROR = "Não foi possível estabelecer conexão com o servidor. Por favor tente novamente mais tarde.";
	public static final String MSG_IO_TIMEOUT_ERROR = "Tempo de espera excedido. Por favor tente novamente mais tarde.";
	
	/**
	 * Thrown when the POST parameters cannot be form-encoded as UTF-8.
	 */
	public static final String MSG_IO_ENCODING_ERROR = "Formato de parâmetros não suportado.";

	public HttpException (String msg) {
		super(msg);
	}
	
	public HttpException() {
		super();
	}
}
