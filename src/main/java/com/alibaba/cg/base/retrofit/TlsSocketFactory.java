/*
 * SSLSocketFactory decorator: the delegate creates each socket, and its enabled protocols are then
 * limited to TLSv1.2. RetrofitProvider installs it on API levels below LOLLIPOP_MR1. Cipher suite
 * queries pass straight to the delegate.
 */
package com.alibaba.cg.base.retrofit;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {

  final SSLSocketFactory delegate;

  /**
   * Only TLSv1.2 stays enabled, so a server that cannot negotiate it fails the handshake instead
   * of falling back.
   */
  private static final String[] ENABLED_PROTOCOLS = {"TLSv1.2"};

  public TlsSocketFactory(SSLSocketFactory base) {
    this.delegate = base;
  }

  @Override
  public String[] getDefaultCipherSuites() {
    return delegate.getDefaultCipherSuites();
  }

  @Override
  public String[] getSupportedCipherSuites() {
    return delegate.getSupportedCipherSuites();
  }

  /**
   * Layers TLS over an existing socket, as when tunneling through a proxy; autoClose decides
   * whether closing the TLS socket also closes s.
   */
  @Override
  public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
    Socket socket = delegate.createSocket(s, host, port, autoClose);
    applyProtocols(socket);
    return socket;
  }

  @Override
  public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
    Socket socket = delegate.createSocket(host, port);
    applyProtocols(socket);
    return socket;
  }

  @Override
  public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException,
      UnknownHostException {
    Socket socket = delegate.createSocket(host, port, localHost, localPort);
    applyProtocols(socket);
    return socket;
  }

  @Override
  public Socket createSocket(InetAddress host, int port) throws IOException {
    Socket socket = delegate.createSocket(host, port);
    applyProtocols(socket);
    return socket;
  }

  @Override
  public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
      throws IOException {
    Socket socket = delegate.createSocket(address, port, localAddress, localPort);
    applyProtocols(socket);
    return socket;
  }

  /**
   * Non-SSL sockets are left untouched, and the same instance is returned either way.
   */
  private Socket applyProtocols(Socket socket) {
    if (socket instanceof SSLSocket) {
      ((SSLSocket) socket).setEnabledProtocols(ENABLED_PROTOCOLS);
    }
    return socket;
  }
}
