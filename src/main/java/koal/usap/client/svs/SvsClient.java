package koal.usap.client.svs;

/**
 * 
 * 文件名：SvsClient.java
 * 描述：调用者类（对SvsClientHelper进一步封装）
 */
public class SvsClient {
	private SvsClientHelper svsHelper;
	/**
	 * 构造器，初始化SvsClientHelper实例
	 */
	public SvsClient() {
		this.svsHelper = SvsClientHelper.getInstance();
	}

	/**
	 * 初始化服务地址
	 * @param svrIP 服务地址
	 * @param nPort 端口号
	 */
	public void init(String svrIP, int nPort) {
		// 等待最大时间30s
		int maxWaitTime = 30000;
		// 连接超时时间3s
		int sockTimeout = 3000;
		init(svrIP, nPort, maxWaitTime, sockTimeout);
	}

	/**
	 * 初始化服务地址
	 * @param svrIP 服务地址
	 * @param nPort 端口号
	 * @param maxWaitTime 等待最大时间
	 * @param sockTimeout 连接超时时间
	 */
	public void init(String svrIP, int nPort, int maxWaitTime, int sockTimeout) {
		svsHelper.initialize(svrIP, nPort, maxWaitTime, sockTimeout);
	}

	/**
	 * 数据计算Pkcs7数字签名
	 * @param originData
	 * @return
	 */
	public String PKCS7DataSign(String originData) throws Exception {
		byte[] arrayOriginData = originData.getBytes("GB2312");
		String pkcs7DataSign = svsHelper.PKCS7DataSign(arrayOriginData);
		if (null == pkcs7DataSign) {
			throw new Exception("签名失败，请检查签名服务地址！");
		}

		return pkcs7DataSign;
	}

	/**
	 * 验证Pkcs7数字签名
	 * @param pkcs7DataSign
	 * @return
	 */
	public String PKCS7DataVerify(String pkcs7DataSign) throws Exception {
		return svsHelper.verifySignPkcs7(pkcs7DataSign);
	}
}
