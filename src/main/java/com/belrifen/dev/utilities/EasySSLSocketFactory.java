/*
 * Makes the Apache HTTP client's SSLSocketFactory build its TLS sockets from a private SSLContext.
 * That context's only trust manager is an AdditionalKeyStoresTrustManager covering the given trust
 * store plus the default one. Both createSocket overrides use this context, and the layered one
 * also runs the inherited hostname verifier.
 */
package com.belrifen.dev.utilities;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

class EasySSLSocketFactory extends SSLSocketFactory
{

	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	
	public EasySSLSocketFactory(KeyStore truststore) 
			throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException 
	{
		super(truststore);
				
		TrustManager tm = new AdditionalKeyStoresTrustManager(truststore);
		// Null key managers and a null random source leave both to the context's defaults. The
		// context must be initialised here, before any createSocket call uses it.
		sslContext.init(null, new TrustManager[] { tm }, null);
	}

	
	/** @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket(java.net.Socket, java.lang.String, int, boolean) */
	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException 
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		try {
			// On a verification failure the socket is closed so it is not leaked, and the original
			// error is rethrown.
			getHostnameVerifier().verify(host, sslSocket);
		} catch (IOException e) {
			try { sslSocket.close(); } catch (IOException ignored) { }
			throw e;
		}
		return sslSocket;
	}

	
	/** @see org.apache.http.conn.ssl.SSLSocketFactory#createSocket() */
	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}


}
