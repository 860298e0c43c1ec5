/*
 * Bridges game-side requests to a platform SDK delegate by turning them into Messages handled by
 * one static BJMHandler. The constructor posts MESSAGE_INIT carrying this mediator to
 * sMainThreadHandler. InitHandler builds the shared handler once and then notifies waiting
 * threads, and the childThread* methods pack their arguments into a Bundle and enqueue messages on
 * it. The handler reads the target mediator from msg.obj and calls the matching protected method.
 * That method forwards to the delegate only if CreateDelegate created one; otherwise the request
 * does nothing.
 */
package com.zaltador.mediator;

import android.os.Bundle;
import android.os.Message;

import com.zaltador.delegate.BJMSdkLibDelegate;
import com.zaltador.sdk.baidu.SdkBaiDuLibImplement;
import com.zaltador.threadtool.BJMHandler;

public class BJMSdkLibMediator extends BJMMediator {
	/**
	 * Codes used as msg.what. Each one the SDK handler should act on needs a case in InitHandler's
	 * switch; MESSAGE_GOTOMIMAIN sits apart at 1000, outside the 0–18 run.
	 */
	public static final int MESSAGE_INIT = 0;
	public static final int MESSAGE_LOGIN91 = 1;
	public static final int MESSAGE_LOGOUT = 2;
	public static final int MESSAGE_ENTERPLATFORM = 3;
	public static final int MESSAGE_BUY = 4;
	public static final int MESSAGE_EXIT = 5;
	public static final int MESSAGE_SHARE = 6;
	public static final int MESSAGE_TENCENT_SHARE = 7;
	public static final int MESSAGE_SINA_SHARE = 8;
	public static final int MESSAGE_BBS = 9;
	public static final int MESSAGE_USER_FEEDBACK = 10;
	public static final int MESSAGE_EXIT_GAME = 11;
	public static final int OPENPHONEIMAGE = 12;
	public static final int MESSAGE_SHOW91TOOLBAR = 13;
	public static final int MESSAGE_HIDE91TOOLBAR = 14;
	public static final int MESSAGE_LOADURL = 15;
	public static final int MESSAGE_FORCEUPDATE = 16;	
	public static final int MESSAGE_SWITCHACCOUNT = 17;
	public static final int MESSAGE_UCSDKSUBMITEXTENDDATA = 18;
	
	public static final int MESSAGE_GOTOMIMAIN = 1000;

	/**
	 * Null until CreateDelegate picks an implementation. Every forwarding method checks for null,
	 * so on platforms without a delegate all requests become no-ops.
	 */
	private BJMSdkLibDelegate mBJMSdkLIbDelegate = null;

	/**
	 * Static, so one handler is shared by all mediator instances. It is created lazily in
	 * InitHandler and used by the childThread* senders.
	 */
	private static BJMHandler sSdkHandler;
	/**
	 * Platform key that CreateDelegate compares against names such as "PT_BaiDu".
	 */
	private String mstrSdkName = "";

	public BJMSdkLibMediator(String strSdkName) {
		mstrSdkName = strSdkName;
		// The message carries this instance as obj, so the receiver knows which mediator to act
		// on.
		Message msg = sMainThreadHandler.obtainMessage(MESSAGE_INIT, this);
		msg.sendToTarget();
	}

	@Override
	public void InitHandler() {
		// Created only once. Later calls from any instance leave the existing handler in place and
		// skip the notify.
		if (sSdkHandler == null) {
			sSdkHandler = new BJMHandler() {

				@Override
				public void handleMessage(Message msg) {
					// Senders must set msg.obj to a BJMSdkLibMediator, because both the cast and
					// the calls below rely on it.
					BJMSdkLibMediator mediatorSender = (BJMSdkLibMediator) msg.obj;
					Bundle data = null;
					switch (msg.what) {
					case MESSAGE_INIT:
						mediatorSender.initSDK();
						break;
					case MESSAGE_GOTOMIMAIN:
						mediatorSender.GoToMIMain();
						break;
					case MESSAGE_LOGIN91:
						mediatorSender.accountLogin();
						break;
					case MESSAGE_LOGOUT:
						mediatorSender.accountLogout();
						break;
					case MESSAGE_SWITCHACCOUNT:
						mediatorSender.switchaccount();
						break;
					case MESSAGE_ENTERPLATFORM:
						mediatorSender.enterPlatform();
						break;
					case MESSAGE_BUY:
						// Bundle keys must match those written by childThreadBuyPopMessage. A
						// missing int key reads as 0 and a missing string reads as null.
						data = msg.getData();
						mediatorSender.uniPayAsyn(data.getString("strTransactionID"),data.getInt("nyuanbaocount"), data.getInt("nquantity"));
						
						break;
					case MESSAGE_EXIT:
						mediatorSender.popExitDlg();
						break;
					case MESSAGE_SHARE:
						mediatorSender.microBlogShare();
						break;
					case MESSAGE_TENCENT_SHARE:
						data = msg.getData();
						// The "tencent" key here and the "sina" key below are the ones chosen by
						// childThreadSendMicroBlogMessage.
						mediatorSender.sendTencentMircoBlog(data.getString("tencent"));
						break;
					case MESSAGE_SINA_SHARE:
						data = msg.getData();
						mediatorSender.sendSinaMicroBlog(data.getString("sina"));
						break;
					case MESSAGE_BBS:
						mediatorSender.enterBBS();
						break;
					case MESSAGE_USER_FEEDBACK:
						mediatorSender.enterUserFeedBack();
						break;
					case MESSAGE_EXIT_GAME:
						mediatorSender.exitGame();
						break;
					case OPENPHONEIMAGE:
						mediatorSender.EnterPhoneImage();
						break;
					case MESSAGE_SHOW91TOOLBAR:
						mediatorSender.ShowToolBar();
						break;
					case MESSAGE_HIDE91TOOLBAR:
						mediatorSender.HideToolBar();
						break;
					case MESSAGE_LOADURL:
						data = msg.getData();
						// The "strUrl" key is written by childThreadWebUrlPopMessage.
						mediatorSender.getNoticeUrlInfos(data.getString("strUrl"));
						break;
					case MESSAGE_FORCEUPDATE:
						mediatorSender.ForceUpdate();
						break;
					case MESSAGE_UCSDKSUBMITEXTENDDATA:
						mediatorSender.ucSdkSubmitExtendData();
						break;
					default:
						break;
					}
				}
			};
			// Called only after sSdkHandler is assigned, so any thread woken here sees a non-null
			// handler.
			notifyWaitThread(sMainThreadHandler);
		}
	}

	/**
	 * Each protected method from here on forwards one message type to the delegate and does
	 * nothing when no delegate exists.
	 */
	protected void GoToMIMain() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.GoToMIMain();
	}

	protected void initSDK() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.initSDK();
	}

	protected void HideToolBar() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.HideToolBar();
	}

	protected void ShowToolBar() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.ShowToolBar();
	}

	protected void EnterPhoneImage() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.EnterPhoneImage();
	}

	protected void exitGame() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.exitGame();
	}

	protected void enterUserFeedBack() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.enterUserFeedBack();
	}

	protected void enterBBS() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.enterBBS();

	}

	protected void sendSinaMicroBlog(String strContent) {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.sendSinaMicroBlog(strContent);		
	}

	protected void sendTencentMircoBlog(String strContent) {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.sendTencentMircoBlog(strContent);		
	}

	protected void microBlogShare() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.microBlogShare();
	}

	protected void popExitDlg() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.popExitDlg();
	}

	/**
	 * The argument order here differs from childThreadBuyPopMessage, which takes the transaction
	 * ID last.
	 */
	protected void uniPayAsyn(String strTransactionID,int nYuanBaoCount, int nQuantity) {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.uniPayAsyn(strTransactionID,nYuanBaoCount, nQuantity);
	}

	protected void enterPlatform() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.enterPlatform();
	}
	
	protected void ucSdkSubmitExtendData() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.ucSdkSubmitExtendData();
	}

	protected void accountLogout() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.accountLogout();
	}
	protected void switchaccount() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.switchaccount();
	}
	protected void accountLogin() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.accountLogin();
	}

	@Override
	public void CreateDelegate() {
		// Only the Baidu platform has a delegate implementation here
		if (mstrSdkName.equals("PT_91")) {

		} else if (mstrSdkName.equals("PT_BaiDu")) {
			// Passes the inherited sCurActivity as it is at this call. An unrecognised or empty
			// name leaves the delegate null, and a null name would throw at the first equals.
			mBJMSdkLIbDelegate = new SdkBaiDuLibImplement(sCurActivity);
			
		} else if (mstrSdkName.equals("PT_XiaoMi")) {

		} else if (mstrSdkName.equals("PT_360")) {

		} else if (mstrSdkName.equals("PT_UC")) {
			
		} else if (mstrSdkName.equals("PT_WDJ")) {

		} else if(mstrSdkName.equals("PT_MuMaYi")){

		} else if(mstrSdkName.equals("PT_Oppo")){
	
		} else if(mstrSdkName.equals("PT_ZiXia")){
	
		} else if(mstrSdkName.equals("PT_GF")){
			
		} 
	}

	public void getNoticeUrlInfos(String strUrl) {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.getNoticeUrlInfos(strUrl);
	}

	public void ForceUpdate() {
		if (mBJMSdkLIbDelegate != null)
			mBJMSdkLIbDelegate.ForceUpdate();
	}

	/**
	 * Only MESSAGE_TENCENT_SHARE and MESSAGE_SINA_SHARE are sent, each under the Bundle key the
	 * handler reads for it. Any other type is ignored.
	 */
	public void childThreadSendMicroBlogMessage(int nMsgType, String strContent) {
		if (nMsgType == MESSAGE_TENCENT_SHARE)
			SendMicroBlogMessage(nMsgType, "tencent", strContent);
		else if(nMsgType == MESSAGE_SINA_SHARE)
			SendMicroBlogMessage(nMsgType, "sina", strContent);
	}

	private void SendMicroBlogMessage(int nMsgType, String strKey,
			String strContent) {
		// Requires sSdkHandler to exist already, because this path does not wait for InitHandler
		// the way childThreadPopMessage does.
		Message msg = new Message();
		msg.what = nMsgType;
		msg.obj = this;
		
		Bundle bundle = new Bundle();
		bundle.putString(strKey, strContent);
		msg.setData(bundle);
		
		sSdkHandler.sendMessage(msg);
	}

	public void childThreadPopMessage(int messageType) {
		// Blocks until InitHandler has created the shared handler, so obtainMessage below has a
		// handler to use.
		if (sSdkHandler == null) {
            this.waitForOtherThread(sMainThreadHandler);
        }
		// No Bundle is attached, so this path only suits message types whose handler case needs no
		// data, not BUY, the share types or LOADURL.
		Message msg = sSdkHandler.obtainMessage(messageType, this);
        msg.sendToTarget();
        
	}
	
	public void childThreadWebUrlPopMessage(int nMsgType, String strUrl) {	
		// Only MESSAGE_LOADURL is sent; other types are ignored. Exceptions, including a send made
		// before the handler exists, are caught and printed.
		switch (nMsgType) {
		case MESSAGE_LOADURL:			
			try {
				Message msg = new Message();
				msg.what = nMsgType;
				msg.obj = this;
				
				Bundle bundle = new Bundle();
				bundle.putString("strUrl", strUrl);
				msg.setData(bundle);
				sSdkHandler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("error" + "\n" + e.getMessage());
			}
			break;

		default:
			break;
		}
	}
	public void childThreadBuyPopMessage(int nMsgType, int nYuanBaoCount, int nQuantity,String strTransactionID)
	{
		// Same pattern for MESSAGE_BUY: the three values go into the Bundle under the keys the
		// handler's BUY case reads. For example, 60, 1, "T1" become nyuanbaocount=60, nquantity=1
		// and strTransactionID="T1".
		switch (nMsgType) {
		case MESSAGE_BUY:			
			try {
				Message msg = new Message();
				msg.what = nMsgType;
				msg.obj = this;
				
				Bundle bundle = new Bundle();
				bundle.putInt("nyuanbaocount", nYuanBaoCount);
				bundle.putInt("nquantity", nQuantity);
				bundle.putString("strTransactionID", strTransactionID);
				msg.setData(bundle);
				sSdkHandler.sendMessage(msg);
			} catch (Exception e) {
				System.out.println("error" + "\n" + e.getMessage());
			}
			break;

		default:
			break;
		}
	}
}
