package com.garnovel.iubus.httpActions;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.input.BOMInputStream;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DOMHelper {

	public final static String XML_RESULT_TAG_NAME = "resultado"; 
	
	public final static String XML_SUCCESS_TAG_NAME = "sucesso"; 
	
	public final static String XML_ERROR_TAG_NAME = "erro";
	
	public final static String XML_ERRORS_TAG_NAME = "erros";
	
	public final static String XML_WARNING_TAG_NAME = "warning";
	
	
	/**
	 * One factory is configured once in the static block below. Each parse asks it for a new
	 * DocumentBuilder instead of sharing one.
	 */
	private static final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
	
	static {
		//Desabilita entidades externas no XML recebido
		try {
			// If this setFeature throws, the parameter-entity feature on the next line is never
			// set.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			//parser sem suporte a essas features: mantém a configuração padrão
		}
	}
	
	public static Document getDocument(InputStream inputStream) throws XmlException {						
		Document doc = null;
		
		// Wraps the response so a leading UTF-8 BOM is skipped before the bytes reach the XML
		// parser.
		BOMInputStream bomIn = new BOMInputStream(inputStream);
		try {
			if (bomIn.hasBOM()) {
				System.out.println("Has bom!");
			} 
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		
		// Builder, read and parse failures become XmlException with fixed user-facing messages;
		// the original cause is not attached.
		try {			
			DocumentBuilder parser = factory.newDocumentBuilder();
			doc = parser.parse(bomIn);
			
			doc.normalize();					
			
		} catch (ParserConfigurationException e) {			
			throw new XmlException(XmlException.MSG_XML_BUILDER_ERROR);
		}  catch (IOException e) {
			throw new XmlException(XmlException.MSG_BYTE_STREAM_ERROR);
		} catch (SAXException e) {			
			throw new XmlException(XmlException.MSG_XML_PARSE_ERROR);
		}catch (DOMException e){
			
		}
		
		return doc;
		
	}	
	/**	 						
	 * Retorna a resposta após o login enviado por meio de um POST
	 * 
	 * @param doc Document contendo uma resposta de login
	 * @return verdadeiro autenticação foi feita, falso se ocorreu um erro
	 * @throws XmlException Erro no parser dom ou na interpretação do document retornado 
	 */
	public static boolean retornaRespostaLogin(Document doc) throws XmlException {	
		// Login result rules: an <identificacao> below the root means true. Otherwise the text of
		// the first <autenticado> is read with Boolean.valueOf, so "TRUE" gives true and anything
		// other than "true" (ignoring case) gives false.
		boolean auth = false;
		
		Element retorno = doc.getDocumentElement();			
		Element autenticado;		
		
		// getElementsByTagName searches descendants only, never the root, which is why the root's
		// own name is tested separately with getNodeName.
		autenticado = (Element) retorno.getElementsByTagName("autenticado").item(0);		
		if(autenticado == null || retorno.getNodeName().equals("autenticado") ) {
			
			autenticado = (Element) retorno.getElementsByTagName("identificacao").item(0);
			if(autenticado != null || retorno.getNodeName().equals("identificacao")) {
				auth = true;
			}
			
		}else {
			// Needs a text child: an empty <autenticado/> has no first child, so getNodeValue is
			// called on null.
			auth = Boolean.valueOf(autenticado.getFirstChild().getNodeValue());
		}
	    return auth;			
	}
	
	/**
	 * Retorna a resposta após um POST. O POST pode retornar um arquivo XML 
	 * com as seguintes tags: <erros> ou <resultado>	 
	 * Nesse método, é retornado verdadeiro caso a mensagem seja "true" e falso caso seja "false". Caso o elemento "erro"
	 * esteja presente, ou a mensagem seja diferente de "true" ou "false", é lançada uma exceção.
	 * 
	 *  <erros> <erro>Erro tal</erro></erros> //exceção
	 *  <resultado><sucesso>mensagem: true ou false</sucesso>  </resultado>
	 *  
	 * @param doc documento XML de resposta
	 * @return verdadeiro ou falso, no caso do esperado, ou uma exceção, caso o arquivo de resposta seja outro qualquer.
	 * @throws XmlException Se a resposta contiver um erro ou não tiver os elementos necessários 
	 */
	public static boolean retornaRespostaDoPost(Document doc) throws XmlException {
		
		// The root must be <resultado> or <erros>; any other root throws before the children are
		// looked at.
		Element resultado = doc.getDocumentElement();		

		//testa se a tag de resposta é 'resultado' ou 'erros'
		if (resultado == null || resultado.getNodeType() != Node.ELEMENT_NODE || 
				! (resultado.getNodeName().equals(DOMHelper.XML_RESULT_TAG_NAME) 
						|| resultado.getNodeName().equals(DOMHelper.XML_ERRORS_TAG_NAME))) 
			throw new XmlException(XmlException.MSG_FORMAT_TAG_MISSED_ERROR 
					+ "Esperado '"+ DOMHelper.XML_RESULT_TAG_NAME 
					+ "' ou '"+ DOMHelper.XML_ERRORS_TAG_NAME+ "'.");						
		
		//recebido podem ser um sucesso ou erro. 
		
		//checa se existe um erro ou erros
		Node sucesso = resultado.getElementsByTagName(DOMHelper.XML_SUCCESS_TAG_NAME).item(0);
		// Only the first <sucesso> and the first <erro> anywhere below the root are considered.
		Node error = resultado.getElementsByTagName(DOMHelper.XML_ERROR_TAG_NAME).item(0);
		
		//Checando elementos de resposta obrigatórios
		if( (sucesso == null || sucesso.getNodeType() != Node.ELEMENT_NODE) && (error == null || error.getNodeType() != Node.ELEMENT_NODE)) {
			throw new XmlException(XmlException.MSG_FORMAT_TAG_MISSED_ERROR + "Esperado '"+ DOMHelper.XML_SUCCESS_TAG_NAME 
					+ "' ou '"+ DOMHelper.XML_ERROR_TAG_NAME+ "'." );
		}
		
		//Se houver erro, aborta o método
		if (error!=null) {			
			// <erro> wins when both elements are present, and its text becomes the exception
			// message.
			Node resposta = error.getFirstChild();
			if(resposta == null || resposta.getNodeType() != Node.TEXT_NODE) {
				throw new XmlException( XmlException.MSG_FORMAT_TAG_MISSED_ERROR + "Elemento '"+ DOMHelper.XML_ERROR_TAG_NAME+ "' sem conteúdo esperado.");
			}
			
			// The server's own error text is the message, with no prefix added.
			throw new XmlException(resposta.getNodeValue()); 
			
		}
		
		//1. Get sucesso de retorno
		Node resposta = sucesso.getFirstChild();
		
		//2. Testa se o retorno é válido (Sucesso só é válido com um Texto)
		if (resposta == null || resposta.getNodeType() != Node.TEXT_NODE) {
			throw new XmlException( XmlException.MSG_FORMAT_TAG_MISSED_ERROR + "Elemento '"+ DOMHelper.XML_SUCCESS_TAG_NAME+ "' sem conteúdo esperado.");
		}
		
		//3.1 Checa se a mensagem é uma mensagem "true" ou "false", pois esperávamos uma resposta booleana
		if ( resposta.getNodeValue() != null && 							//Está diferente de nulo
				( resposta.getNodeValue().equals("true") ||  				//E é estritamente igual a texto "true" ou texto "false"
				resposta.getNodeValue().equals("false") ) ) {
			
			//Aqui é retornado o valor conseguido sem ambiguidade (através do Equals
			return Boolean.valueOf(resposta.getNodeValue());
			
		}else { //Se não possuir o erro, e não possuir a mensagem esperada, é gerada uma exceção
			
			// Only the exact lowercase "true" or "false" passes. For example, "TRUE" or " true "
			// with surrounding whitespace ends up here.
			throw new XmlException(XmlException.MSG_FORMAT_INVALID_MSG_ERROR+"Elemento '"+ DOMHelper.XML_SUCCESS_TAG_NAME+ ".");
		}
		
	}
	
	
	
	
}
