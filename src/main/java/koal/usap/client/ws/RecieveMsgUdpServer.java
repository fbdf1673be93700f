package koal.usap.client.ws;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

import koal.usap.client.bean.AppSynDataType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.slf4j.Logger;

/**
 * udp服务
 * 
 */
public abstract class RecieveMsgUdpServer implements Runnable {
	/**
	 * Used when getLogger returns null.
	 */
	private Log log = LogFactory.getLog(RecieveMsgUdpServer.class);
	private DatagramSocket ds = null;

	@Override
	public void run() {
		try {
			// 创建服务并设置服务端口
			int udpPort = getRecieveUpdMsgPort();
			// Binds on all interfaces, as the log text says.
			ds = new DatagramSocket(udpPort);
			// A timeout of 0 makes receive block with no time limit.
			ds.setSoTimeout(0);// 等待时间

			if (this.getLogger() != null) {
				this.getLogger().info("接受UDP数据同步消息服务{0.0.0.0:" + getRecieveUpdMsgPort()+ "}-已开启");
			} else {
				log.info("接受UDP数据同步消息服务{0.0.0.0:" + getRecieveUpdMsgPort() + "}-已开启");
			}

			// 创建数据报
			while (true) {
				// Datagrams longer than 4000 bytes are cut to the buffer size.
				byte[] byteBuf = new byte[4000];
				DatagramPacket packet = new DatagramPacket(byteBuf,byteBuf.length);

				// 接收数据
				ds.receive(packet);
				// Decoded with the platform default charset.
				String recieveCont = new String(packet.getData(), 0, packet.getLength());
				// Empty or blank datagrams are ignored. A sync that fails is logged, and the listener
				// goes on with the next datagram.
				if (!"".equals(recieveCont)&& recieveCont.trim().length() > 0) {
					try {
						if (AppSynDataType.ORG.getType().equals(recieveCont)) {
							this.synOrgDataFromUpSys();
						} else if (AppSynDataType.USER.getType().equals(recieveCont)) {
							this.synUserDataFromUpSys();
						} else {
							// Any other text runs both syncs, orgs first.
							this.synOrgDataFromUpSys();
							this.synUserDataFromUpSys();
						}
					} catch (Exception e) {
						if (this.getLogger() != null) {
							this.getLogger().error("数据同步失败：" + recieveCont, e);
						} else {
							log.error("数据同步失败：" + recieveCont, e);
						}
					}
				}

			}
		} catch (Exception e) {
			// An exception from opening the socket or from receive ends the loop. The finally then
			// closes the socket, so the listener stops.
			if (this.getLogger() != null) {
				this.getLogger().error("接受UDP数据同步消息服务{0.0.0.0:" + getRecieveUpdMsgPort()+ "}-开启失败！", e);
			} else {
				log.error("创建udp服务失败：", e);
			}
		} finally {
			// 释放资源
			if (null != ds) {
				ds.close();
			}
		}

	}

	/**
	 * 进行服务端port定义
	 */
	public abstract int getRecieveUpdMsgPort();

	/**
	 * 同步机构Org
	 * 
	 * @throws Exception
	 */
	public abstract void synOrgDataFromUpSys() throws Exception;

	/**
	 * 同步用户User
	 * 
	 * @throws Exception
	 */
	public abstract void synUserDataFromUpSys() throws Exception;

	/**
	 * 获取日志对象
	 */
	public Logger getLogger() {
		// Returns null by default. Subclasses override this to send log output to their own slf4j
		// logger.
		return null;
	}

	public abstract void exe(DatagramPacket packet);
}
