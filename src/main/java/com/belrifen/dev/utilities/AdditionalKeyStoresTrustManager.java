/*
 * Checks certificate chains against the platform's default trust store together with any extra key
 * stores passed in. The constructor builds one TrustManagerFactory per store, default first, and
 * keeps every X509TrustManager they yield, in that order. checkServerTrusted tries the managers in
 * list order, checkClientTrusted uses only the first one, and getAcceptedIssuers merges the
 * issuers of all of them.
 */
package com.belrifen.dev.utilities;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

class AdditionalKeyStoresTrustManager implements X509TrustManager 
{

	protected ArrayList<X509TrustManager> x509TrustManagers = new ArrayList<X509TrustManager>();


	protected AdditionalKeyStoresTrustManager(KeyStore ... additionalkeyStores) 
	{
		final ArrayList<TrustManagerFactory> factories = new ArrayList<TrustManagerFactory>();

		try 
	    {
			// The default Trustmanager with default keystore
			final TrustManagerFactory original = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory load the platform's default trust store, and
			// adding that factory first puts its managers at the front of the list.
			original.init((KeyStore) null);
			factories.add(original);
			for( KeyStore keyStore : additionalkeyStores ) 
			{
				final TrustManagerFactory additionalCerts = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				additionalCerts.init(keyStore);
				factories.add(additionalCerts);
			}

	    } 
	    catch (Exception e) 
	    {
	        // Any failure to get or initialise a factory, such as a KeyStoreException, is rethrown
	        // unchecked, so a constructed instance always has every store loaded.
	        throw new RuntimeException(e);
	    }


		/*
		* Iterate over the returned trustmanagers, and hold on
		* to any that are X509TrustManagers
		* */
		for (TrustManagerFactory tmf : factories) 
		{
			for( TrustManager tm : tmf.getTrustManagers()) 
			{
				if (tm instanceof X509TrustManager)
					x509TrustManagers.add( (X509TrustManager)tm );
		    }
		}

		// With an empty list, checkClientTrusted would fail at get(0) and checkServerTrusted would
		// reject every chain, so construction stops here.
		if( x509TrustManagers.size()==0 )
			throw new RuntimeException("Couldn't find any X509TrustManagers");

	}


	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{
		// Client chains are checked only by the first manager, which comes from the default store,
		// so the additional stores play no part here.
		final X509TrustManager defaultX509TrustManager = x509TrustManagers.get(0);
		defaultX509TrustManager.checkClientTrusted(chain, authType);
	}


	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException 
	{
		// The first manager that accepts the chain ends the check, and a rejection moves on to the
		// next store. If every manager rejects the chain, a new CertificateException is thrown
		// without the earlier causes.
		for( X509TrustManager tm : x509TrustManagers ) 
		{
			try 
			{
				tm.checkServerTrusted(chain, authType);
				return;
			} 
			catch( CertificateException ex) {}
		}

		throw new CertificateException();
	}


	@Override
	public X509Certificate[] getAcceptedIssuers() {
		ArrayList<X509Certificate> list = new ArrayList<X509Certificate>();
		for( X509TrustManager tm : x509TrustManagers ) 
		{
			list.addAll( Arrays.asList(tm.getAcceptedIssuers()) );
		}
		return list.toArray( new X509Certificate[list.size()]);
	}

}
