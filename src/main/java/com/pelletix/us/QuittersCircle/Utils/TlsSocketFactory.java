/*
 * Wraps the platform's default TLS socket factory and, on every socket it hands out, limits the
 * enabled protocols to TLSv1.1 and TLSv1.2 before returning it. Each of the five createSocket
 * overloads passes its arguments straight to the delegate and then through applyTlsProtocols,
 * while cipher-suite queries go to the delegate unchanged.
 */
package com.pelletix.us.QuittersCircle.Utils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

class TlsSocketFactory extends SSLSocketFactory
{
	private SSLSocketFactory delegate;
	
	public TlsSocketFactory() throws KeyManagementException, NoSuchAlgorithmException
	{
		// create an SSLSocketFactory that uses TLS
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers, trust managers and SecureRandom make the context use the provider's
		// defaults, so server certificates are checked by the default trust managers.
		context.init(null, null, null);
		delegate = context.getSocketFactory();
	}
	
	// restricts SSL sockets to TLSv1.1 and TLSv1.2
	private Socket applyTlsProtocols(Socket s)
	{
		// setEnabledProtocols throws IllegalArgumentException if the socket does not support one
		// of the two names, so socket creation then fails instead of returning a socket.
		if(s != null && s instanceof SSLSocket) {
			// set the protocols for the socket if not null and it's a SSLSocket
			((SSLSocket)s).setEnabledProtocols(new String[]{"TLSv1.1", "TLSv1.2"});
		}
		
		return s;
	}
	
	@Override
	public Socket createSocket(String host, int port) throws IOException
	{
		return applyTlsProtocols(delegate.createSocket(host, port));
	}

	@Override
	public Socket	createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException
	{
		return applyTlsProtocols(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException
	{
		return applyTlsProtocols(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException
	{
		return applyTlsProtocols(delegate.createSocket(address, port, localAddress, localPort));
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException
	{
		// A socket layered over the existing socket s gets the same protocol limit; with autoClose
		// true, closing the returned socket also closes s.
		return applyTlsProtocols(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public String[] getDefaultCipherSuites()
	{
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites()
	{
		return delegate.getSupportedCipherSuites();
	}
}
