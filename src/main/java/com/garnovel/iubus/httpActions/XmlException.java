/*
 * Failure to read or interpret an XML response; DOMHelper also throws it with the server's own
 * erro text as the message.
 */
package com.garnovel.iubus.httpActions;

public class XmlException extends CommunicationException{
		
	static final long serialVersionUID = 1L;

	/**
	 * DOMHelper appends detail text after these messages, such as the tag names it expected.
	 */
	public static final String MSG_FORMAT_TAG_MISSED_ERROR = "Erro no formato do arquivo de resposta. Elemento esperado não encontrado.";
	public static final String MSG_FORMAT_INVALID_MSG_ERROR = "Erro no formato do arquivo de resposta. Mensagem esperada inválida.";
	public static final String MSG_NUM_ELEMENTS_EXPECTED_ERROR = "Erro no arquivo de resposta. Quantidade de elementos inesperada.";
	public static final String MSG_INSTANTIATION_ERROR = "Erro no parsing para XML. Não foi possivel instanciar o modelo.";
	/**
	 * DOMHelper maps parser setup, stream read and parse failures to these three messages, in that
	 * order.
	 */
	public static final String MSG_XML_BUILDER_ERROR = "Ocorreu um erro ao configurar o leitor de XML.";
	public static final String MSG_BYTE_STREAM_ERROR = "Ocorreu um erro ao ler o stream de dados do XML de retorno.";
	public static final String MSG_XML_PARSE_ERROR = "Ocorreu um erro ao fazer o parsing do XML de retorno.";
	
	public XmlException (String msg) {
		super(msg);
	}
	
	public XmlException() {
		super();
	}
}
