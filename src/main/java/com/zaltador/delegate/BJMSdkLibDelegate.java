/*
 * Operations the game side calls on a platform SDK: account handling, payment, exit, sharing,
 * community pages, notices, updates and UI extras. SdkBaiDuLibImplement implements it and leaves
 * the last few methods empty.
 */
package com.zaltador.delegate;

public interface BJMSdkLibDelegate {
	void initSDK();

	void accountLogin();

	void accountLogout();

	void switchaccount();

	void enterPlatform();

	void uniPayAsyn(String strTransactionID, int nYuanBaoCount, int nQuantity);

	void popExitDlg();

	void exitGame();

	void microBlogShare();

	void sendTencentMircoBlog(String strContent);

	void sendSinaMicroBlog(String strContent);

	void enterBBS();

	void enterUserFeedBack();

	void EnterPhoneImage();

	void getNoticeUrlInfos(String strUrl);

	void ForceUpdate();

	void GoToMIMain();

	void ShowToolBar();

	void HideToolBar();

	void ucSdkSubmitExtendData();
}
