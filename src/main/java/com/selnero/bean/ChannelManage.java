package com.selnero.bean;

import android.database.SQLException;

import com.selnero.dao.ChannelDao;
import com.selnero.db.SQLHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 频道管理类. Lazily created singleton; only the first dbHelper passed to getManage() is used.
 */
public class ChannelManage {
	public static ChannelManage channelManage;
	private ChannelDao channelDao;

	private ChannelManage(SQLHelper dbHelper) throws SQLException {
		if (channelDao == null) {
			channelDao = new ChannelDao(dbHelper.getContext());
		}
	}

	/**
	 * 取得ChannelManage对象
	 */
	public static ChannelManage getManage(SQLHelper dbHelper) throws SQLException {
		if (channelManage == null) {
			channelManage = new ChannelManage(dbHelper);
		}
		return channelManage;
	}

	/**
	 * 取得用户选中的频道，按orderId排序. With nothing stored yet it gives the default channel
	 * 推荐 (id 0), so the first page can load and the server's list can replace it.
	 */
	public List<ChannelItem> getUserChannel() {
		List<Map<String, String>> list = channelDao.listCache(SQLHelper.SELECTED + "= ?", new String[] { "1" });
		List<ChannelItem> channels = new ArrayList<ChannelItem>();
		for (Map<String, String> map : list) {
			ChannelItem channel = new ChannelItem();
			channel.setId(Integer.parseInt(map.get(SQLHelper.ID)));
			channel.setName(map.get(SQLHelper.NAME));
			channel.setOrderId(Integer.parseInt(map.get(SQLHelper.ORDERID)));
			channel.setSelected(1);
			channels.add(channel);
		}
		if (channels.isEmpty()) {
			ChannelItem channel = new ChannelItem();
			channel.setId(0);
			channel.setName("推荐");
			channel.setOrderId(1);
			channel.setSelected(1);
			channels.add(channel);
		}
		return channels;
	}

	/**
	 * 删除全部频道
	 */
	public void deleteAllChannel() {
		channelDao.clearFeedTable();
	}

	/**
	 * 保存用户频道，顺序和选中状态取自每个频道
	 */
	public void saveUserChannel(List<ChannelItem> userList) {
		for (ChannelItem channel : userList) {
			channelDao.addCache(channel);
		}
	}
}
