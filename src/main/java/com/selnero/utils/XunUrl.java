/*
 * Builds the backend request addresses and holds two account helpers. Every endpoint string is
 * formed once, when the class loads, by joining the host prefix to a fixed query path. The path
 * ends with an empty appkey parameter that callers complete by appending to the string. isOwn
 * checks a URL and callback names against that same prefix before a page script may use them. quit
 * wipes the locally stored login and the cached avatar and profile preferences.
 */
package com.selnero.utils;

import android.content.Context;

import com.selnero.application.MyApp;
import com.selnero.bean.LocalUserData;

public class XunUrl {

	/**
	 * Read from system properties only once, during class initialization, so setting xun.host
	 * after XunUrl is first touched changes neither IP nor any endpoint field built from it.
	 */
	private static String IP = System.getProperty("xun.host", "http://api.feedhub.example/"); //正式服; the xun.host setting points it elsewhere

	/**
	 * Each endpoint differs only in its M, C and A query values and must be suffixed by the
	 * caller, for example getList + key, because the string stops right after "appkey=". These
	 * fields are public and not final, so other code can reassign them.
	 */
	public static String getKeyValue = IP + "index.php?M=News&C=Category&A=getKeyValue&appkey=";//获取分类
	public static String getList = IP + "index.php?M=News&C=News&A=getList&appkey=";  //分类页文章列表
	public static String getListTwo = IP + "index.php?M=News&C=News&A=getListTwo&appkey=";  //下拉刷新（仅文章类）
	public static String getVideoList = IP + "index.php?M=News&C=News&A=getVideoList&appkey=";  //下拉刷新（仅视频类）
	public static String checkLogin = IP + "index.php?M=User&C=UserApp&A=checkLogin&appkey="; //登录
	public static String addNewUser = IP + "index.php?M=User&C=UserApp&A=addNewUser&appkey="; //注册
	public static String getMessageCode = IP + "index.php?M=User&C=User&A=getMessageCode&appkey="; //获取验证码
	public static String getCode =IP + "index.php?M=User&C=UserApp&A=getCode&appkey=";//图形验证码
	public static String getUserAchievement = IP +"index.php?M=User&C=Profit&A=getUserAchievement&appkey=";// 我的业绩
	public static String profitRanking = IP + "index.php?M=User&C=User&A=profitRanking&appkey=";// 赚钱排行榜
	public static String appGetInfo= IP +"index.php?M=News&C=News&A=appGetInfo&appkey=";//文章详情页
	public static String getInfo = IP +"index.php?M=News&C=News&A=getInfo&appkey=";//文章详情页-查看原文
	public static String addShareLog = IP +"index.php?M=User&C=ShareLog&A=addShareLog&appkey=";
	public static String appSmallVideo =IP +"index.php?M=News&C=News&A=appSmallVideo&appkey=";  //小视频
	public static String Commentadd = IP +"index.php?M=News&C=Comment&A=add&appkey="; //评论
	public static String CommentgetList = IP +"index.php?M=News&C=Comment&A=getList&appkey=";  //评论列表
	public static String CommentaddPraise = IP +"index.php?M=News&C=Comment&A=addPraise&appkey="; //评论点赞
	public static String getUserInfo = IP +"index.php?M=User&C=UserApp&A=getUserInfo&appkey="; //查看用户信息
	public static String upFile = IP + "index.php?M=Plugs&C=AliyunOssBase64&A=upFile&appkey="; //上传文件
	public static String modifyAvatar = IP + "index.php?M=User&C=User&A=modifyAvatar&appkey="; //修改头像
	public static String modifyMyInfo = IP + "index.php?M=User&C=User&A=modifyMyInfo&appkey="; //修改个人信息
	public static String upgrade = IP + "index.php?M=Main&C=Index&A=upgrade&appkey=";//版本更新
	public static String getMyStudent = IP+ "index.php?M=User&C=UserApp&A=getMyStudent&appkey=";
	public static String addDraw = IP+ "index.php?M=User&C=Withdraw&A=addDraw&appkey=";
	public static String payMode = IP + "index.php?M=User&C=Withdraw&A=aviableMethods&appkey=";//获取可用提现方式
	public static String appInviteCode = IP + "index.php?M=User&C=UserApp&A=appInviteCode&appkey=";//邀请码
	public static String wxlogin = IP +"index.php?M=User&C=WxAndroid&A=callback&appkey=";  //微信登录回调
	public static String bindMobile  = IP + "index.php?M=User&C=UserApp&A=bindMobile&appkey=";  //绑定手机
	public static String forgetPassword = IP + "index.php?M=User&C=UserApp&A=forgetPassword&appkey=";  //忘记密码
	public static String getHeightList  = IP +"index.php?M=Business&C=AdSend&A=getHeightList&appkey=";  //广告列表
	public static String searchList = IP + "index.php?M=News&C=News&A=searchList&appkey=";//搜索
	public static String tixianlog =IP +"index.php?M=User&C=Withdraw&A=getDrawList&appkey=";//提现记录
	public static String hotSearchWord = IP + "index.php?M=News&C=News&A=hotSearchWord&appkey=";//热搜关键字
	public static String parise = IP+"index.php?M=News&C=News&A=parise&appkey=";//点赞
	public static String userPaint = IP +"index.php?M=News&C=News&A=userPaint&appkey=";
	public static String videoPlaySet = IP +"index.php?M=News&C=News&A=videoPlaySet&appkey=";//视频播放设置
	public static String getAlipayAuth = IP +"index.php?M=User&C=AlipayUtils&A=getSign&appkey=";//获取支付宝认证签名信息
	public static String sendAlipayAuth = IP + "index.php?M=User&C=AlipayUtils&A=bindCallBack&appkey=";//支付宝绑定回调
	public static String unbindPay = IP + "index.php?M=User&C=AlipayUtils&A=unbind&appkey=";//解绑支付宝账号
	public static String isHongbao= IP+"index.php?M=User&C=Redpackets&A=isReceive&appkey=";//红包领取状态
	

	/** Whether a page's script may have the app fetch or open this address (this backend's only) and call back these names (plain script names only). */
	public static boolean isOwn(String url, String... callbacks) {
		// Every callback name must start with a letter, underscore or dollar sign, followed by
		// word characters, dollars or dots. So "cb.done" passes while "1x", "a-b" or null reject
		// the whole call. With no callbacks given, only the URL is checked.
		for (String name : callbacks)
			if (name == null || !name.matches("[A-Za-z_$][\\w$.]*")) return false;
		// This is a plain prefix comparison against the current IP string, so a null URL or any
		// address not beginning with exactly that text returns false.
		return url != null && url.startsWith(IP);
	}

	/**
	 * Logs the user out locally by overwriting the saved user in the SQL-backed store with "0" and
	 * an empty string. It then blanks the two cached profile preferences. It has no return value
	 * and makes no request to the server.
	 */
	public static void quit(Context context) {
		LocalUserData.get(MyApp.getInstance().getSQLHelper())
				.saveUser("0", "");
		PreferenceUtils.setPrefString(context, "Favatar", "");
		PreferenceUtils.setPrefString(context, "head_json", "");
	}

}
