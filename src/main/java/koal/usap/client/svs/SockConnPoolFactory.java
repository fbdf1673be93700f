package koal.usap.client.svs;

import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.commons.pool.impl.GenericObjectPoolFactory;

/**
 * 
 * 文件名：SockConnPoolFactory.java 描述：连接池工厂
 */
public class SockConnPoolFactory {
	// 最大空闲数量
	private int _maxIdle = 10;

	// 最大活动数量
	private int _maxActive = 10;

	// 允许最大等待时间(ms),-1：表示无限制
	private long _maxWait = -1;

	// When the pool is exhausted, the caller should block/wait until a new
	// object is available, or a java.util.NoSuchElementException is thrown.
	private byte _whenExhaustedAction = GenericObjectPool.WHEN_EXHAUSTED_BLOCK;

	private boolean _testOnBorrow = false; // 获取时是否进行验证
	private boolean _testOnReturn = false; // 返回时是否进行验证

	// 空闲资源检测时是否对对象进行验证
	private boolean _testWhileIdle = false;

	private long _timeBetweenEvictionRunsMillis = -1; // 定时验证时间间隔（-1，不启用验证线程）
	private int _numTestsPerEvictionRun = 3; // 每次验证对象个数
	private long _minEvictableIdleTimeMillis = 1000L * 60L * 30L; // 空闲多长时间将被移除:30min

	private ObjectPool<TCPSockClient> connPool = null;
	private boolean bInitialized = false;
	private static final SockConnPoolFactory hInst = new SockConnPoolFactory();

	/**
	 * 
	 * @Title: SockConnPoolFactory
	 * @Description: 构造函数
	 */
	private SockConnPoolFactory() {
	}

	/**
	 * 获取实例对象
	 * 
	 * @return SockConnPoolFactory实例
	 */
	public static SockConnPoolFactory getInstance() {
		return hInst;
	}

	/**
	 * 初始化并连接服务
	 * 
	 * @param szIP
	 * @param nPort
	 * @param nSockTimeout
	 */
	public void initialize(String szIP, int nPort, int nSockTimeout) {
		if (bInitialized == true) {
			return;
		}
		TCPSockConnFactory tcpConn = new TCPSockConnFactory();
		tcpConn.setConfigProps(szIP, nPort, nSockTimeout);

		GenericObjectPoolFactory<TCPSockClient> gopf = new GenericObjectPoolFactory<TCPSockClient>(
				tcpConn,
				_maxActive, // int maxActive, 对象池中管理的最多对象个数
				_whenExhaustedAction, // byte whenExhaustedAction, 池耗尽时的处理方式
				_maxWait, // long maxWait,
				_maxIdle, // int maxIdle, 管理对象中空闲的最多对象个数
				_testOnBorrow, // boolean testOnBorrow, 借对象时是否进行有效性检查
				_testOnReturn, // boolean testOnReturn, 还待对象时是否进行有效性检查
				_timeBetweenEvictionRunsMillis, // long timeBetweenEvictionRunsMillis,
												// 每连接任务多久执行此方法
				_numTestsPerEvictionRun, // int numTestsPerEvictionRun,
											// 每次验证对象个数（default 3）
				_minEvictableIdleTimeMillis, // long minEvictableIdleTimeMillis,
												// 一个对象在空闲多长时间后将被验证丢弃
												// （default 1000*60*30=30分钟）
				_testWhileIdle); // boolean testWhileIdle
									// 指明是否在空闲资源监测时对资源进行检测

		connPool = gopf.createPool();
		bInitialized = true;
	}

	public ObjectPool<TCPSockClient> getConnPool() {
		return connPool;
	}

	/**
	 * 释放资源
	 * 
	 * @throws Exception
	 */
	public void destroy() throws Exception {
		bInitialized = false;
		if (connPool != null) {
			connPool.close();
			connPool.clear();
			connPool = null;
		}
	}
}
