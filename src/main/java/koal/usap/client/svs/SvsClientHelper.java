/*
 * Client for a remote signing service that exchanges small XML messages over pooled TCP
 * connections. It is a singleton, and initialize must succeed before any request; otherwise
 * initializeCheck throws. Signing Base64-encodes the data, sends the request, checks error_no and
 * extracts signed_data. Verification parses the PKCS#7 locally: it takes the first certificate,
 * the content, a SHA-1 digest of the content and the first signer's encrypted digest, then asks
 * the server to check them. Every request goes through sendWithEcho, which borrows from the
 * SockConnPoolFactory pool and retries up to three times.
 */
package koal.usap.client.svs;

import com.koal.security.util.Base64;

import java.security.MessageDigest;
import java.security.cert.X509Certificate;

import org.apache.commons.pool.ObjectPool;

import sun.security.pkcs.PKCS7;
import sun.security.pkcs.SignerInfo;

/**
 * 
 * 文件名：SvsClientHelper.java 描述：签名服务底层实现类
 */
public class SvsClientHelper {
	// 最大等待时间
	private int nMaxWaitTime = 5000;

	// 超时时间
	private int nSockTimeout = 1000;

	// 是否初始化
	private boolean bInitialized = false;

	// 主机信息
	private final THostInfo hostInfo = new THostInfo();

	// 类对象
	private static final SvsClientHelper hInst = new SvsClientHelper();

	/**
	 * 获取实例对象
	 * 
	 * @return SvsClientHelper实例
	 */
	public static SvsClientHelper getInstance() {
		return hInst;
	}

	/**
	 * 初始化并连接服务
	 * 
	 * @param svrIP
	 *            服务器地址
	 * @param nPort
	 *            服务器端口
	 * @param maxWaitTime
	 *            最大等待时间
	 * @param sockTimeout
	 *            超时时间
	 * @return boolean 是否初始化成功
	 */

	public boolean initialize(String svrIP, int nPort, int maxWaitTime,
			int sockTimeout) {
		// 已初始化
		if ((true == bInitialized) && (svrIP != null)
				&& (svrIP.equals(hostInfo.getSvrIP()))
				&& (nPort == hostInfo.getPort())) {
			// A repeat call with the same IP and port returns at once, without applying the new
			// wait or socket timeouts.
			return true;
		}
		this.nMaxWaitTime = maxWaitTime;
		this.nSockTimeout = sockTimeout;
		// 设置服务器IP和端口号
		hostInfo.setSvrIP(svrIP);
		hostInfo.setPort(nPort);

		// 创建新的连接池
		try {
			SockConnPoolFactory sockFactory = SockConnPoolFactory.getInstance();
			// The pool factory's initialize does nothing while its own flag is set, so it is
			// destroyed first. Without this, a new address would leave the old pool in place.
			sockFactory.destroy();
			sockFactory.initialize(svrIP, nPort, nSockTimeout);

			bInitialized = true;
		} catch (Exception e) {
			bInitialized = false;
		}

		return bInitialized;

	}

	/**
	 * 初始化校验
	 * 
	 * @throws Exception
	 */
	private void initializeCheck() throws Exception {
		// Guards every request, because without initialize the pool is null.
		if (false == bInitialized) {
			throw new Exception("Svs client api not initialize.");
		}
	}

	/**
	 * 数据计算Pkcs7数字签名
	 * 
	 * @param arrayOriginData
	 *            原文数据
	 * @return 数字签名结果
	 */
	public String PKCS7DataSign(byte[] arrayOriginData) throws Exception {
		// 初始化校验
		this.initializeCheck();

		// 原文数据base64编码
		String szB64OriginData = new String(Base64.encode(arrayOriginData));

		// 获取签名消息体
		StringBuffer reqMsg = new StringBuffer();

		reqMsg.append("<msg>");
		reqMsg.append("<msg_head>");
		reqMsg.append("<msg_type>0</msg_type>");
		reqMsg.append("<msg_id>1005</msg_id>");
		reqMsg.append("<msg_sn>0</msg_sn>");
		reqMsg.append("<version>1</version>");
		reqMsg.append("</msg_head>");
		reqMsg.append("<msg_body>");
		// The length sent is the Base64 character count, not the raw byte count; for example, 3
		// bytes become 4 characters.
		reqMsg.append("<origin_data_len>" + szB64OriginData.length()
				+ "</origin_data_len>");
		reqMsg.append("<origin_data>" + szB64OriginData + "</origin_data>");
		reqMsg.append("</msg_body>");
		reqMsg.append("</msg>");

		// 调用底层接口发送数据
		String szEcho = sendWithEcho(reqMsg.toString());

		// 判断返回结果
		if (null == szEcho) {
			return null;
		}

		// A reply without an error_no tag counts as success (0).
		int nErrorNo = parseResultFromSvrEcho(szEcho);
		// 签名失败
		if (nErrorNo != 0) {
			return null;
		}

		// This may still be null if the reply has no signed_data element.
		return getResultFromSvrEcho(szEcho, "signed_data");
	}

	/**
	 * 验证签名P7
	 * 
	 * @param pkcs7DataSign
	 *            pkcs7格式签名数据
	 * @return 成功返回服务端格式化后原文数据，失败返回null
	 */
	public String verifySignPkcs7(String pkcs7DataSign) {
		try {

			// 对base64后的数据进行解码
			byte[] decodedP7 = Base64.decode(pkcs7DataSign.getBytes());
			PKCS7 pkcs7 = new PKCS7(decodedP7);

			// 获取证书，并对证书数据进行base64编码
			X509Certificate[] certs = pkcs7.getCertificates();
			// Only the first certificate and the first signer are used. An empty array throws, and
			// the catch below turns that into null.
			byte[] derCertificate = certs[0].getEncoded();
			String certificate = new String(Base64.encode(derCertificate));

			// 获取原文数据内容（未base64编码）
			byte[] contentBytes = pkcs7.getContentInfo().getContentBytes();

			// 按gb2312编码将原文转换成字符串
			String contentStr = new String(contentBytes, "gb2312");

			// 对原文数据进行摘要运算
			byte[] hashedContentBytes = digestWithSha1(contentBytes);

			// 原文数据摘要base64编码
			String b64HashContent = new String(
					Base64.encode(hashedContentBytes));

			// 获取签名者信息
			SignerInfo[] signerInfos = pkcs7.getSignerInfos();

			// 获取签名数据
			byte[] signedData = signerInfos[0].getEncryptedDigest();
			String b64SignedData = new String(Base64.encode(signedData));

			// 调用签名服务验证
			int iRet = verifySignHash(1, // 不信任证书，并验证证书
					b64HashContent, certificate, b64SignedData);

			// Every non-zero result gives null: -1 when there is no reply, -2 when error_no cannot
			// be parsed, or the server's own error number.
			if (iRet != 0) {
				return null;
			}
			return contentStr;

		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 
	 * @param nVerifyCertFlag
	 *            证书验证标志<br>
	 *            0：信任证书<br>
	 * 
	 *            1：不信任证书，并验证证书<br>
	 * 
	 * @param b64OriginDataHash
	 *            原文数据摘要(base64),原文摘要算法：SHA-1(base64）
	 * @param szB64Cert
	 *            签名者证书(base64）
	 * @param szB64SignedData
	 *            签名值(base64）
	 * @return 验证结果，0-验证通过
	 */
	private int verifySignHash(int nVerifyCertFlag, String b64OriginDataHash,
			String szB64Cert, String szB64SignedData) throws Exception {
		// 初始化校验
		this.initializeCheck();

		// 构造验签请求消息
		StringBuffer reqMsg = new StringBuffer();
		reqMsg.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
		reqMsg.append("<msg>");
		reqMsg.append("<msg_head><msg_type>0</msg_type><msg_id>1020</msg_id><msg_sn>0</msg_sn><version>1</version></msg_head>");
		reqMsg.append("<msg_body>");
		reqMsg.append("<origin_data_hash>" + b64OriginDataHash
				+ "</origin_data_hash>"); // 原文摘要
		reqMsg.append("<b64_cert>" + szB64Cert + "</b64_cert>"); // 签名者证书(base64）
		reqMsg.append("<verify_cert_flag>" + nVerifyCertFlag
				+ "</verify_cert_flag>"); // 验证证书标志，0：信任此证书
											// 1：不信任证书，并验证证书
		reqMsg.append("<signed_data>" + szB64SignedData + "</signed_data>"); // 签名值
																				// (base64)
		reqMsg.append("</msg_body>");
		reqMsg.append("</msg>");

		byte[] data = reqMsg.toString().getBytes();

		// 同服务器进行通讯
		String szEcho = sendWithEcho(data);

		// -1 marks "no reply", kept separate from the -2 that parseResultFromSvrEcho uses for an
		// unreadable error_no.
		if (null == szEcho) {
			return -1;
		}

		// 解析结果
		return parseResultFromSvrEcho(szEcho);
	}

	/**
	 * 获取返回包中指定内容
	 * 
	 * @param szEcho
	 *            server回应包
	 * @param szField
	 *            指定域
	 * @return 指定域的内容
	 */
	private String getResultFromSvrEcho(String szEcho, String szField) {
		if ((szEcho == null) || (szField == null)) {
			return null;
		}

		String szFieldValue = null;

		String beginTag = "<" + szField + ">";
		String endTag = "</" + szField + ">";

		try {
			// 查找返回值
			int nBeginIndex = szEcho.indexOf(beginTag);

			if (nBeginIndex == -1) {
				szFieldValue = null;
			} else {
				nBeginIndex += beginTag.length();
				// A missing end tag gives -1 here, so substring throws and the catch returns null.
				int nEndIndex = szEcho.indexOf(endTag, nBeginIndex);
				szFieldValue = szEcho.substring(nBeginIndex, nEndIndex);
			}
		} catch (Exception e) {
			szFieldValue = null;
		}

		return szFieldValue;
	}

	/**
	 * 解析server的返回包
	 * 
	 * @param szEcho
	 *            server回应包
	 * @return 返回包中成功失败信息
	 */
	private int parseResultFromSvrEcho(String szEcho) {
		if (szEcho == null) {
			return -2;
		}

		int nRet = -2;

		try {
			// 查找返回值
			final String errorFlag = "<error_no>";
			final String errorEndFlag = "</error_no>";
			int nBeginIndex = szEcho.indexOf(errorFlag);
			// A missing error_no is read as success. A non-numeric value makes parseInt throw,
			// which gives -2.
			if (nBeginIndex == -1) {
				nRet = 0;
			} else {
				nBeginIndex += errorFlag.length();
				int nEndIndex = szEcho.indexOf(errorEndFlag, nBeginIndex);
				nRet = Integer.parseInt(szEcho.substring(nBeginIndex, nEndIndex));
			}
		} catch (Exception e) {
			nRet = -2;
		}

		return nRet;
	}

	// 请求方法实现：选择连接池中建立的通讯管道进行通讯
	/**
	 * 向server发送签名/验证等请求,并获取server的返回信息
	 * 
	 * @param szData
	 *            签名消息包
	 * @return server返回的数据
	 */
	private String sendWithEcho(String szData) {
		// Uses the platform default charset for the request bytes.
		return sendWithEcho(szData.getBytes());
	}

	/**
	 * 同服务器进行通讯
	 * 
	 * @param data
	 *            待发送的xml格式数据
	 * @return 服务器返回的数据
	 */
	private String sendWithEcho(byte[] data) {
		String szEcho = null;
		int len = data.length;
		// If the pool was never created, this is null. borrowObject then throws, and the catch
		// makes the method return null.
		ObjectPool<TCPSockClient> pool = SockConnPoolFactory.getInstance()
				.getConnPool();
		TCPSockClient tcpClient = null;

		try {
			// Each failed attempt invalidates its connection, so the next borrow can get a fresh
			// socket. An exception, such as a failed borrow or write, ends all attempts at once.
			for (int i = 0; i < 3; i++) {
				// Cleared first, so a failed borrow doesn't invalidate the last connection again.
				tcpClient = null;
				tcpClient = pool.borrowObject();
				szEcho = tcpClient.sendWithEcho(data, len, this.nMaxWaitTime);
				if (null == szEcho) {
					pool.invalidateObject(tcpClient);
				} else {
					// 判断消息包的完整性
					if (szEcho.endsWith("</msg>")) {
						pool.returnObject(tcpClient);
						return szEcho;
					}
					szEcho = null;
					pool.invalidateObject(tcpClient);
				}
			}
		} catch (Exception e) {
			try {
				if (null != tcpClient) {
					pool.invalidateObject(tcpClient);
				}
			} catch (Exception e1) {
			}
		}

		// After three failed attempts this is null, because szEcho is reset whenever a reply is
		// rejected.
		return szEcho;
	}
	
	/**
	 * 通过SHA-1算法生成原文摘要
	 * @param srcData 原文数据
	 * @return 原文摘要
	 * @throws Exception
	 */
	private byte[] digestWithSha1(byte[] srcData) throws Exception {
		byte[] pDigest = null;

		// Empty content is rejected here. In verifySignPkcs7 the exception becomes a null result.
		if ((null == srcData) || (0 == srcData.length)) {
			throw new Exception("Invalid input data");
		}

		try {
			MessageDigest alga;
			alga = MessageDigest.getInstance("SHA-1");
			alga.update(srcData, 0, srcData.length);
			pDigest = alga.digest();
		} catch (Exception e) {
			throw new Exception("Failed to digest. reason: " + e.toString());
		}

		return pDigest;
	}
}
