package koal.usap.client.svs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 
 * 文件名：TCPSockClient.java
 * 描述：socket客户端类
 */
public class TCPSockClient {
	private String m_szIP = null;

	private int m_nPort = 0;

	private Socket m_sockFd = null;

	private OutputStream m_os = null;

	private InputStream m_is = null;

	private int m_nSockTimeout = 3000;// 毫秒

	private final byte[] recvBuffer = new byte[8192];

	/**
	 * 构造函数
	 * @param szIP 服务地址
	 * @param nPort 端口号
	 */
	public TCPSockClient(String szIP, int nPort) {
		this.m_szIP = szIP;
		this.m_nPort = nPort;
	}
	
	/**
	 * 构造函数
	 * @param szIP 服务地址
	 * @param nPort 端口号
	 * @param nSockTimeout 超时时间
	 */
	public TCPSockClient(String szIP, int nPort, int nSockTimeout) {
		this.m_szIP = szIP;
		this.m_nPort = nPort;
		this.m_nSockTimeout = nSockTimeout;
	}

	/**
	 * 初始化socket连接
	 * @return 成功返回true，失败返回false
	 */
	public boolean init() {
		boolean bRet = false;

		try {
			// 连接服务器
			this.m_sockFd = new Socket(this.m_szIP, this.m_nPort);
			// 设置对应超时时间
			m_sockFd.setSoTimeout(this.m_nSockTimeout);
			// 获取消息输出输入流
			this.m_os = this.m_sockFd.getOutputStream();
			this.m_is = this.m_sockFd.getInputStream();
			// 连接成功
			bRet = true;

		} catch (Exception e) {
			bRet = false;
		}

		return bRet;
	}

	/**
	 * 关闭连接
	 */
	public void close() {
		try {
			this.m_os.flush();
			this.m_os.close();
			this.m_is.close();
			this.m_sockFd.close();
		} catch (Exception e) {

		}
	}

	/**
	 * 向服务端发送数据
	 * @param data 待发送数据字符串
	 * @throws Exception
	 */
	public void send(String data) throws Exception {
		if (null != data) {
			this.m_os.write(data.getBytes());
		}
	}

	/**
	 * 向服务器发送数据并接收返回信息
	 * @param data
	 * @param len
	 * @param nWait
	 * @return 服务发返回信息
	 * @throws Exception
	 */
	public String sendWithEcho(byte[] data, int len, int nWait)
			throws Exception {		
		String szEcho = null;
		try {
			if (null != data) {
				// 写输出流信息
				this.m_os.write(data, 0, len);
				// 接收服务返回消息
				szEcho = recv(nWait);
			}

			return szEcho;

		} catch (Exception e) {
			szEcho = null;
			throw e;
		}
	}

	/**
	 * 接收服务返回数据
	 * @param nWait
	 * @return
	 */
	public String recv(int nWait) {
		String szRet = null;
		int nLen = 0;
		try {
			// 读取输入流信息
			nLen = this.m_is.read(this.recvBuffer);			
		} catch (Exception e) {

		}
		
		if (nLen > 0) {
			szRet = new String(recvBuffer, 0, nLen);
		}

		return szRet;
	}
}
