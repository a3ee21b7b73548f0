/*
 * Share screen for the types shanshan and yaoqing. initData reads type, title, content, url and an
 * optional cut image path from the intent, fills the views and sets the title and button icons by
 * type; bindListeners wires six buttons to ShareClickListener with numbers 1 to 6. On click the
 * edited text is checked for empty or over 140 characters, then routed by screen type and button
 * number to the Weibo, WeChat, QQ, Qzone or SMS helpers. onActivityResult toasts success or
 * failure, and onDestroy deletes the image file for shanshan.
 */
package com.nortaren.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;

import com.nortaren.android.R;
import com.nortaren.android.image.BitmapUtil;
import com.nortaren.android.image.StorageUtils;
import com.nortaren.android.image.StringUtils;
import com.nortaren.android.image.UiUtils;
import com.nortaren.android.widget.LoadingDialog;
import com.nortaren.android.widget.share.QQZoneHelper;
import com.nortaren.android.widget.share.ShareHelper;
import com.nortaren.android.widget.share.SinaWeiboHelper;
import com.nortaren.android.widget.share.WeixinHelper;

public class YaoQingFriend extends BaseActivity {
	private TextView shareTitle;
	private ImageView shareImage;
	private ImageButton shareButton1;
	private ImageButton shareButton2;
	private ImageButton shareButton3;
	private ImageButton shareButton4;
	private ImageButton shareButton5;
	private ImageButton shareButton6;
	private TextView urlText;
	EditText contentInput;
	TextView remainCountText;

	private String shareTitleText;

	String shareContent;
	private String shareUrl;
	private String imagePath;
	private String shareType;

	LoadingDialog progressDialog;

	/**
	 * Characters left for the content once title and URL are counted; see getRemainingCharCount.
	 */
	int remainCount;
	
	private LinearLayout noteLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yaoqing_friend);

		initData();

		bindListeners();
	}

	private void initData() {
		
		// Extras must be present with a type; a missing type leaves shareType null and the equals
		// call below throws.
		Bundle extras = getIntent().getExtras();
		shareType = extras.getString("type");
		shareTitleText = extras.getString("title");
		shareContent = extras.getString("content");
		shareUrl = extras.getString("url");
		imagePath = extras.getString("cut_image_tmp_path");
		
		shareTitle = findViewById(R.id.share_title);
		shareImage = findViewById(R.id.iv_shared);
		
		contentInput = findViewById(R.id.et_content);
		urlText = findViewById(R.id.tv_url);
		
		shareButton1 = findViewById(R.id.btn_1);
		shareButton2 = findViewById(R.id.btn_2);
		shareButton3 = findViewById(R.id.btn_3);
		shareButton4 = findViewById(R.id.btn_4);
		shareButton5 = findViewById(R.id.btn_5);
		shareButton6 = findViewById(R.id.btn_6);
		remainCountText = findViewById(R.id.tv_text_left);
		
		noteLayout = findViewById(R.id.yaoqing_note);
		
		contentInput.setText(shareContent);
		urlText.setText(shareUrl);
		
		// With no image path the image view keeps its layout default.
		if(imagePath != null) {
			shareImage.setImageBitmap(BitmapUtil.decodeFile(imagePath));
		}

		remainCount = getRemainingCharCount();
		remainCountText.setText("还可以输入:" + remainCount + "个字");

		progressDialog = UiUtils.createLoadingDialog(activity, "分享中...");

		// Only shanshan replaces the first three button icons; both known types hide the note and
		// log views, while any other type leaves them shown.
		if (shareType.equals("shanshan")) {
			shareTitle.setText("晒晒");
			shareButton1.setImageResource(R.drawable.share_sina);
			shareButton2.setImageResource(R.drawable.share_weixin_timeline);
			shareButton3.setImageResource(R.drawable.share_tx);
			noteLayout.setVisibility(View.GONE);
			findViewById(R.id.yaoqing_log).setVisibility(View.GONE);
			
		} else if (shareType.equals("yaoqing")) {
			shareTitle.setText("邀请");
			noteLayout.setVisibility(View.GONE);
			findViewById(R.id.yaoqing_log).setVisibility(View.GONE);
		}
	}

	public void close(View v) {
		finish();
	}

	// 显示个人邀请记录
	public void show_log(View v) {
		Intent intent = new Intent(this, YaoQingLog.class);
		startActivity(intent);
	}

	private void bindListeners() {
		// 分享
		shareButton1.setOnClickListener(new ShareClickListener(1));

		shareButton2.setOnClickListener(new ShareClickListener(2));

		shareButton3.setOnClickListener(new ShareClickListener(3));

		shareButton4.setOnClickListener(new ShareClickListener(4));

		shareButton5.setOnClickListener(new ShareClickListener(5));

		shareButton6.setOnClickListener(new ShareClickListener(6));

		shareImage.setOnClickListener(new YaoQingEmptyClickListener(this));

		// 输入关联
		contentInput
				.addTextChangedListener(new YaoQingInputWatcher(this));

	}

	private void shareToQzone(String message, String imageUrl) {
		// The loading dialog is shown only on the Qzone and Weibo routes, whose helpers take a
		// result listener.
		UiUtils.showDialog(progressDialog);
		QQZoneHelper.shareToQZone(activity, super.userInfo, message, imageUrl,
				new YaoQingShareListener(this, message,
						imageUrl));
	}

	private void shareToQq(String message, String imageUrl) {
		ShareHelper.doShare(QQ.NAME, activity, shareType, shareTitleText,
				message, imageUrl, shareUrl);
	}

	// 微博
	private void shareToWeibo(String message, String imageUrl) {
		UiUtils.showDialog(progressDialog);
		SinaWeiboHelper.shareToWeibo(activity, super.userInfo, message,
				imageUrl, new FriendShareCallback(this, message, imageUrl));
	}

	// 微信朋友圈
	private void shareToWechatMoments(String message, String imageUrl) {
		// The last argument is 1 here and 2 in shareToWechat; WeixinHelper decides what each value
		// means.
		WeixinHelper.shareToFriends(activity, shareTitleText, message,
				imageUrl, shareUrl, 1);
	}

	private void shareToWechat(String message, String imageUrl) {
		WeixinHelper.shareToFriends(activity, shareTitleText, message,
				imageUrl, shareUrl, 2);
	}

	// 短信
	private void shareBySms(String message, String imageUrl) {
		// SMS passes an empty image URL, so the imageUrl parameter is ignored.
		ShareHelper.doShare(ShortMessage.NAME, activity,
				shareType, shareTitleText, message, "", shareUrl);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 counts result 6 as success and request 200 counts result 3; any other result
		// toasts failure, and other request codes toast nothing.
		if (requestCode == 100) {
			if (resultCode == 6) {
				// 分享成功
				Toast.makeText(activity, "分享成功啦～", Toast.LENGTH_SHORT).show();
			} else {
				// 分享失败
				Toast.makeText(activity, "分享失败咯...", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == 200) {
			if (resultCode == 3) {
				// 分享成功
				Toast.makeText(activity, "分享成功啦～", Toast.LENGTH_SHORT).show();
			} else {
				// 分享失败
				Toast.makeText(activity, "分享失败咯...", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only shanshan deletes the file at imagePath when the screen is destroyed.
		if (shareType.equals("shanshan")) {
			// 删除晒晒截图
			StorageUtils.deleteFile(imagePath);
		}
	}

	class ShareClickListener implements View.OnClickListener {
		/**
		 * Button number 1 to 6; it hides the outer shareType string, which is reached as
		 * YaoQingFriend.this.shareType.
		 */
		int shareType;

		public ShareClickListener(int shareType) {
			this.shareType = shareType;
		}

		@Override
		public void onClick(View v) {
			String content = contentInput.getText().toString();
			if (StringUtils.isEmpty(content)) {
				Toast.makeText(activity, "输入不能为空", Toast.LENGTH_SHORT).show();
			} else if (content.length() > 140) {
				Toast.makeText(activity, "总字数不能超过140个字", Toast.LENGTH_SHORT).show();
			} else {
				// shanshan maps 1 to Weibo, 2 to WeChat moments and 3 to Qzone, so buttons 4 to 6
				// do nothing; yaoqing maps 1 WeChat, 2 moments, 3 QQ, 4 Weibo, 5 Qzone, 6 SMS.
				if (YaoQingFriend.this.shareType.equals("shanshan")) {
					// 晒晒
					if (shareType == 1) {
						shareToWeibo(content, imagePath);
					}
					if (shareType == 2) {
						shareToWechatMoments(content, imagePath);
					}
					if (shareType == 3) {
						shareToQzone(content, imagePath);
					}
				} else if (YaoQingFriend.this.shareType.equals("yaoqing")) {
					// 邀请
					if (shareType == 1) {
						shareToWechat(content, imagePath);
					}
					if (shareType == 2) {
						shareToWechatMoments(content, imagePath);
					}
					if (shareType == 3) {
						shareToQq(content, imagePath);
					}
					if (shareType == 4) {
						shareToWeibo(content, imagePath);
					}
					if (shareType == 5) {
						shareToQzone(content, imagePath);
					}
					if (shareType == 6) {
						shareBySms(content, imagePath);
					}
				}
			}
		}
	}

	/**
	 * 140 minus the length of title, a space and URL: a 10-character title and a 20-character URL
	 * leave 140 - 31 = 109. A null title or URL adds the four letters of null, and the result can
	 * go negative.
	 */
	final int getRemainingCharCount() {
		return 140 - (shareTitleText + " " + shareUrl).length();
	}
}
