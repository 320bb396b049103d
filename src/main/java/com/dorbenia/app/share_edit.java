/*
 * Lets the user edit a share text, pick an icon and pass both to dialog_share. onCreate calls
 * initView, which turns the Intent's "Type" extra into a title and a summary placed in an editable
 * field; addwebicon then loads the user's server icons into radioGroup. Every icon button carries
 * a String[] {name, relative url} tag, and the share button builds icon_url from the checked
 * button's tag. The types navlist, Invest, ds_recom and share go to dialog_share straight away
 * with v and uid appended to the given url; any other type first sends the text to a share-history
 * service and uses the returned ResId. The picker dialog, onActivityResult, saveBitmap and
 * uploadFile add new icons, and a long press followed by delete removes one both locally and on
 * the server.
 */
package com.dorbenia.app;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbenia.app.util.Tools;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 此类是添加分享图标，编辑文字内容的 界面

public class share_edit extends Activity {
	/**
	 * Same object as this, assigned in onCreate; uploadFile uses it as the Toast context.
	 */
	private Activity activity;
	private String url = "";
	private RadioGroup radioGroup;
	private RadioButton rd1, rd2;
	private HorizontalScrollView scrollView;
	private CheckBox lxrxx;
	private LinearLayout delete;
	private ImageView add;
	private int margin_left;// 设计中给出的margin的值
	private int density;// 屏幕密度
	private String type;
	private String state;
	private String num;
	private String jjmc;
	private String Summary = "";
	private LayoutInflater inflater;
	private AlertDialog alertDialog;
	/**
	 * onActivityResult tells gallery results from camera results by these two codes.
	 */
	private final int SYS_INTENT_REQUEST = 1111;
	private final int CAMERA_INTENT_REQUEST = 2222;
	private SharedPreferences sp;
	private String v_accountname;
	private String v_zsy;
	private String v_syl;
	private Bitmap bitmap;

	private String user_id = "";
	/**
	 * For the link types this holds the url extra, which the share click extends with &v and &uid.
	 * On the server path it is replaced by a link built from ResId.
	 */
	private String urlString = "";
	private String ResId = "";
	private String jjdm;
	private String syl;
	private String khmc;
	private String Title="";
	private ImageView dialog_share_edit_layout_tv_exit;
	TextView dialog_share_edit_layout_tv_share;
	private static final String SHAREDPREFERENCES_NAME = "my_pref";
	EditText dialog_share_editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_ui);
		sp = this.getSharedPreferences(SHAREDPREFERENCES_NAME, MODE_PRIVATE);
		user_id = Tools.getUserId(share_edit.this);
		
		// Disk and network access on this thread is only logged. setRadioButtonBg opens a URL
		// stream on whatever thread calls it, so it shows up in this log.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build();
		StrictMode.setThreadPolicy(policy);
		// penaltyDeath ends the process when a Closeable or SQLite object is leaked, so every
		// stream opened in this class has to be closed on every path.
		StrictMode.VmPolicy vmpolicy = new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build();
		StrictMode.setVmPolicy(vmpolicy);
		// initView only reads the Intent and wires the edit and share views, so it can run before
		// inflater and activity are assigned.
		initView();
		inflater = getLayoutInflater();
		activity = this;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		density = (int) dm.density;
		rd1 = (RadioButton) findViewById(R.id.rd1);
		ViewGroup.LayoutParams lp = rd1.getLayoutParams();
		String imgName = "dorbenia";
		String imgurl = "/webservice/shareImg/dorbenia.jpg";
		// Default tag in the same {name, relative url} form the server returns. delete passes
		// tag[0] to deleteImage, and the share click joins tag[1] to the host prefix.
		String[] tag = { imgName, imgurl };
		// All arithmetic is integer, and the result relies on rd1 having a pixel width in the
		// layout. For example, nowWidth 1080 and width 200 give 200*60/68 = 176, then 1080 - 176 -
		// 600 = 304, and 304/2 = 152 px.
		margin_left = Math.round((nowWidth - lp.width * 60 / 68 - lp.width * 3) / 2);// 按照设计中给出的图标大小和间隔算出的手机上的像素，两边间隔相等
		rd1 = (RadioButton) findViewById(R.id.rd1);
		rd1.setTag(tag);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rd2 = (RadioButton) findViewById(R.id.rd2);
		// rd2 stays hidden until addwebicon finds an icon whose name contains "bank_".
		rd2.setVisibility(View.GONE);
		rd2.setTag(tag);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		delete = (LinearLayout) findViewById(R.id.delete);
		lxrxx = (CheckBox) findViewById(R.id.lxrxx);
		add = (ImageView) findViewById(R.id.add);
		
		
		// margin_left must be computed before these calls, because setMargin_left copies the field
		// into the layout params.
		setMargin_left(rd2);
		setMargin_left(add);		
		// 添加按钮的点击事件
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomAlertDialog();
			}
		});
		//显示服务器上已有的分享图片
		addwebicon();
		// Without a login, both the add button and the lxrxx checkbox are hidden.
		if (Tools.isunlogin(this)) {
			add.setVisibility(View.GONE);
			lxrxx.setVisibility(View.GONE);
		} else {
			add.setVisibility(View.VISIBLE);
			lxrxx.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the stream into memory in 1024-byte chunks until read returns -1, then closes both
	 * streams. An empty stream gives an empty array.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = inputStream.read(buffer)) != -1) {
			bout.write(buffer, 0, len);
		}
		bout.close();
		inputStream.close();

		return bout.toByteArray();
	}

	// 得到intent中数据 初始化标题和内容
	private void initView() {
		// Each recognised Type sets Title and Summary from its own extras. An unrecognised type
		// leaves both as the empty strings the fields start with.
		Intent intent = getIntent();
		type = intent.getStringExtra("Type");
		if (type.equals("t")) {
			Title = "赚钱啦";
			jjdm = intent.getStringExtra("f_jysdm");
			jjmc = intent.getStringExtra("f_jjmc");
			syl = intent.getStringExtra("syl");
			khmc = intent.getStringExtra("khmc");
			Summary = "尊敬的" + khmc + ",您持有的基金" + jjmc + "(" + jjdm + ")收益率已经达到"
					+ syl + ",请注意市场波动风险!";
		} else if (type.equals("h")) {
			Title = "亏损了";
			jjdm = intent.getStringExtra("f_jysdm");
			jjmc = intent.getStringExtra("f_jjmc");
			syl = intent.getStringExtra("syl");
			khmc = intent.getStringExtra("khmc");
			Summary = "尊敬的" + khmc + ",您持有的基金" + jjmc + "(" + jjdm + ")亏损率已经达到"
					+ syl + ",请注意市场波动风险!";
		} else if (type.equals("fh")) {
			Title = "分钱啦";
			jjdm = intent.getStringExtra("f_jysdm");
			num = intent.getStringExtra("num");
			jjmc = intent.getStringExtra("f_jjmc");
			syl = intent.getStringExtra("syl");
			khmc = intent.getStringExtra("khmc");
			// num must be an integer string, or Integer.valueOf throws. The clause that quotes num
			// is added only when num is above zero.
			if (Integer.valueOf(num) > 0) {
				Summary = jjmc + "(" + jjdm + ")基金" + khmc + "分红" + syl + ",您有"
						+ num + "个客户持有,请及时查阅!";
			} else {
				Summary = jjmc + "(" + jjdm + ")基金" + khmc + "分红" + syl
						+ ",请及时查阅!";
			}
		} else if (type.equals("no")) {
			Title = "有风险";
			jjdm = intent.getStringExtra("f_jysdm");
			jjmc = intent.getStringExtra("f_jjmc");
			num = intent.getStringExtra("num");
			if (Integer.valueOf(num) > 0) {
				Summary = jjmc + "(" + jjdm + "),您有" + num
						+ "个客户持有,收益波动偏大,请谨慎持有!";
			} else {
				Summary = jjmc + "(" + jjdm + "),收益波动偏大,请谨慎持有!";
			}
		} else if (type.equals("hr")) {
			Title = "换人啦";
			jjdm = intent.getStringExtra("f_jysdm");
			jjmc = intent.getStringExtra("f_jjmc");
			syl = intent.getStringExtra("syl");
			num = intent.getStringExtra("num");
			khmc = intent.getStringExtra("khmc");
			state = intent.getStringExtra("state");
			if (Integer.valueOf(num) > 0) {
				Summary = jjmc + "(" + jjdm + ")基金,[" + khmc + "]基金经理" + syl
						+ state + "，您有" + num + "个客户持有该基金,请及时查阅!";
			} else {
				Summary = jjmc + "(" + jjdm + ")基金,[" + khmc + "]基金经理" + syl
						+ state + ",请及时查阅!";
			}
		}else if (type.equals("Tzh")) {
			Title = "赚钱啦";
			v_accountname = intent.getStringExtra("v_accountname");
			v_zsy = intent.getStringExtra("v_zsy");
			v_syl = intent.getStringExtra("v_syl");
			// Tzh and Hzh build the same sentence from the same three extras; only their Title
			// differs.
			Summary = "尊敬的" + v_accountname + ",您的总账户收益已经达到"+ v_zsy+ "元(收益率"	+ v_syl+"%),请注意市场波动风险!";
			
		}else if (type.equals("Hzh")) {
			Title = "亏损了";
			v_accountname = intent.getStringExtra("v_accountname");
			v_zsy = intent.getStringExtra("v_zsy");
			v_syl = intent.getStringExtra("v_syl");
			Summary = "尊敬的" + v_accountname + ",您的总账户收益已经达到"+ v_zsy+ "元(收益率"	+ v_syl+"%),请注意市场波动风险!";
			
		}else if(type.equals("navlist")){
			// The link types take the summary text from url_Sum, and "share" also takes its title
			// from url_Title.
			Title = "收益排行";
			urlString = intent.getStringExtra("url_message");
			Summary = intent.getStringExtra("url_Sum");
		}else if(type.equals("Invest")){
			Title = "定投排行";
			urlString = intent.getStringExtra("url_message");
			Log.e("ssss", urlString);
			Summary = intent.getStringExtra("url_Sum");
		}else if (type.equals("newFundlist")) {
			Title = "新发基金";
			urlString = intent.getStringExtra("url_message");
			Log.e("ssss", urlString);
			Summary = intent.getStringExtra("url_Sum");
		}else if(type.equals("ds_recom")){
			Title = "恒信基金移动终端下载地址";
			urlString = intent.getStringExtra("url_message");
			Summary = intent.getStringExtra("url_Sum");
		}else if(type.equals("share")){
			Title = intent.getStringExtra("url_Title");
			urlString = intent.getStringExtra("url_message");
			Summary = intent.getStringExtra("url_Sum");
		}
		dialog_share_editText = (EditText) findViewById(R.id.dialog_share_editText);
		dialog_share_edit_layout_tv_exit = (ImageView) findViewById(R.id.dialog_share_edit_layout_tv_exit);
		dialog_share_edit_layout_tv_share = (TextView) findViewById(R.id.dialog_share_edit_layout_tv_share);
		// The user edits this text, and the share click reads it back into Summary.
		dialog_share_editText.setText(Summary);

		dialog_share_edit_layout_tv_exit
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						share_edit.this.finish();
					}
				});
		
		dialog_share_edit_layout_tv_share
				.setOnClickListener(new View.OnClickListener() {
		
					@Override
					public void onClick(View v) {
						// The button is looked up by the group's checked id. rd1 and the uploaded
						// icons are set checked when created, so normally one is checked.
						RadioButton checked = (RadioButton) share_edit.this
								.findViewById(radioGroup
										.getCheckedRadioButtonId());
						// A picture whose upload has not succeeded has no tag: the default icon is shared.
						String[] tag = (String[]) (checked.getTag() != null ? checked.getTag() : rd1.getTag());
						// The relative path in tag[1] is appended to the fixed host prefix to make
						// the icon link passed to dialog_share.
						final String icon_url = "http://wap2.fundshare.example/" + tag[1];
						Log.e("OK", icon_url);
						// Read when the share button is tapped; it becomes v=1 or v=0 in the link.
						final boolean islx = lxrxx.isChecked();
						Summary = dialog_share_editText.getText().toString();
						// Percent signs are escaped first and spaces removed, then the text is
						// URL-encoded. "up 5%" becomes "up5%25", and encoding turns that into
						// "up5%2525". The intent receives the middle form, not the encoded one.
						Summary=Summary.replace("%", "%25").replace(" ","");
						String encodedSummary=Summary;
						try {
							encodedSummary=URLEncoder.encode(encodedSummary,"utf-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						// These four branches differ only in the type they match. newFundlist is
						// not among them, so it takes the server path below like t, h, fh, no, hr,
						// Tzh and Hzh.
						if (type.equals("navlist")) {
							Log.i("sssss", urlString);
							urlString = 
									urlString
									+ "&v="
									+ (islx ? "1" : "0")
									+ "&uid=" 
									+ user_id;
							Intent intent = new Intent(getApplicationContext(),
									dialog_share.class);
							intent.putExtra("url_message", urlString);
							intent.putExtra("url_Title", Title);
							intent.putExtra("url_Sum", Summary);
							intent.putExtra("icon_url", icon_url);
							startActivity(intent);
							share_edit.this.overridePendingTransition(R.anim.in,R.anim.out);
							finish();
						}else if(type.equals("Invest")){
							
							urlString = 
									urlString
									+ "&v="
									+ (islx ? "1" : "0")
									+ "&uid=" 
									+ user_id;
							Intent intent = new Intent(getApplicationContext(),
									dialog_share.class);
							intent.putExtra("url_message", urlString);
							intent.putExtra("url_Title", Title);
							intent.putExtra("url_Sum", Summary);
							intent.putExtra("icon_url", icon_url);
							startActivity(intent);
							share_edit.this.overridePendingTransition(R.anim.in,R.anim.out);
							finish();
						}else if(type.equals("ds_recom")){
							urlString = 
									urlString
									+ "&v="
									+ (islx ? "1" : "0")
									+ "&uid=" 
									+ user_id;
							Intent intent = new Intent(getApplicationContext(),
									dialog_share.class);
							intent.putExtra("url_message", urlString);
							intent.putExtra("url_Title", Title);
							intent.putExtra("url_Sum", Summary);
							intent.putExtra("icon_url", icon_url);
							startActivity(intent);
							share_edit.this.overridePendingTransition(R.anim.in,R.anim.out);
							finish();
						}else if(type.equals("share")){
							urlString = 
									urlString
									+ "&v="
									+ (islx ? "1" : "0")
									+ "&uid=" 
									+ user_id;
							Intent intent = new Intent(getApplicationContext(),
									dialog_share.class);
							intent.putExtra("url_message", urlString);
							intent.putExtra("url_Title", Title);
							intent.putExtra("url_Sum", Summary);
							intent.putExtra("icon_url", icon_url);
							startActivity(intent);
							share_edit.this.overridePendingTransition(R.anim.in,R.anim.out);
							finish();
						}
						else {
							
							// Registers the encoded text with the share-history service.
							// dialog_share starts only after the reply supplies an id.
							url = "http://wap2.fundshare.example/WebService/JsonData/ShareHistory/ShareHistory.aspx?sId=0&userid="
									+ user_id
									+ "&f_url=ShareById.asp&f_content="
									+ encodedSummary
									+ "&pagenum=1&pagesize=30&orderby=&orderbystr=&action=1";
							Log.e("ssssssssss", url);
							AsyncHttpClient client = new AsyncHttpClient();
							client.get(url, new JsonHttpResponseHandler() {
		
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject jsonobject) {
									super.onSuccess(statusCode, headers,
											jsonobject);
		
									try {
										// Only the first element of "data" is read. If the array
										// or ResId is missing, the exception is printed and this
										// activity stays open.
										JSONObject data = jsonobject
												.getJSONArray("data")
												.getJSONObject(0);
										ResId = data.getString("ResId");
										Log.e("ddddddd", ResId);
										urlString = "http://wap2.fundshare.example/ShareById.asp?ShareId="
												+ ResId
												+ "&v="
												+ (islx ? "1" : "0")
												+ "&uid=" 
												+ user_id;
										// 用服务器返回的分享ID打开分享界面
										Intent intent = new Intent(
												getApplicationContext(),
												dialog_share.class);
										intent.putExtra("url_message", urlString);
										intent.putExtra("url_Title", Title);
										intent.putExtra("url_Sum", Summary);
										intent.putExtra("icon_url", icon_url);
										startActivity(intent);
										share_edit.this.overridePendingTransition(R.anim.in,R.anim.out);
										finish();
									} catch (Exception e) {
										e.printStackTrace();
		
									}
								}
		
								@Override
								public void onFailure(
										int statusCode,
										Header[] headers,
										Throwable throwable,
										org.json.JSONObject errorResponse) {
									super.onFailure(statusCode, headers,
											throwable, errorResponse);
									// Only a network error toast is shown; the user can tap share
									// again.
									Toast.makeText(share_edit.this,
											R.string.networkerror,
											Toast.LENGTH_SHORT).show();
									Log.e("sssssssss", "ccccc");
								}
							});
						}
		
					}
				});

	}

	// common：在屏幕上动态添加radiobutton
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void addRadioButton(Bitmap bm, final String filePath) {
		// bm is not used here. The button gets its picture and tag only when uploadFile succeeds,
		// and until then the share click falls back to rd1's tag.
		final RadioButton rb = (RadioButton) inflater.inflate(
				R.layout.radiobution_item, null);
		rb.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				delete.setVisibility(View.VISIBLE);
				// Remembers the pressed button for delete(View) and shows the delete bar.
				deleteRb = (RadioButton) v;
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
		// Inserts the button just before the group's current last child.
		radioGroup.addView(rb, radioGroup.getChildCount() - 1);
		// Must follow addView: an item inflated with a null parent only gets layout params when it
		// is added, and setMargin_left reads them.
		setMargin_left(rb);
		rb.setChecked(true);
		// Closes the picker dialog, so showCustomAlertDialog must have run before this, as it does
		// for both gallery and camera results.
		alertDialog.cancel();

		try {
			// Exceptions from the upload are printed, and the new button stays in the group.
			uploadFile(filePath, uploadUrl, rb);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 放在xml布局中的隐藏按钮
	public void hide(View hide) {
		// Named in the XML layout; it only hides the delete bar.
		delete.setVisibility(View.GONE);
	}

	/**
	 * 删除radiobutton 和服务器上的图片
	 * 
	 * @param v
	 */
	public void delete(View v) {
		// The button is removed locally first. The server deletion that follows is not waited for.
		radioGroup.removeView(deleteRb);

		String[] tag = (String[]) deleteRb.getTag();
		String imgName = tag[0];
		deleteImage(imgName);

		delete.setVisibility(View.GONE);
		// Reselects the default icon so the checked id does not point at the removed button.
		rd1.setChecked(true);
	}

	public void deleteImage(String imgName) {
		AsyncHttpClient client = new AsyncHttpClient();
		// The image is identified by the encrypted user id and the name from tag[0].
		String url = "http://wap2.fundshare.example/WebService/shareimg/deleteshareimg.aspx?userID="
				+ Tools.getencryptId(this) + "&imgName=" + imgName;
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Either outcome is only logged; the button is already gone from the screen.
				Log.e("ok", "成功：" + new String(responseBody));
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				// 网络错误时没有响应内容
				Log.e("ok", "失败：" + (responseBody == null ? "" : new String(responseBody)));
			}
		});
	}

	/**
	 * 设置控件的左边距
	 * 
	 * @param rb
	 */
	public void setMargin_left(View rb) {
		// The cast needs LinearLayout params, which views inside radioGroup have, since
		// RadioGroup's params extend them.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rb
				.getLayoutParams();
		lp.leftMargin = margin_left;
		rb.setLayoutParams(lp);
	}

	public static Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {

		// If anything below throws, for example on a null bitmap, the input is returned unchanged.
		Bitmap output = null;
		try {
			// An ARGB_8888 output is needed so the cut-off corners can stay transparent.
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			final int color = 0xff000000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()));
			final float roundPx = 18;

			paint.setAntiAlias(true);
			// Clears the canvas to fully transparent before the mask is drawn.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			// An opaque rounded rectangle with an 18 px radius becomes the mask.
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

			// SRC_IN keeps source pixels only where the mask is opaque. A 100x100 image therefore
			// loses its four 18 px corner arcs.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect src = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			canvas.drawBitmap(bitmap, src, rect, paint);
		} catch (Exception e) {
			// 什么都不做，意为bitmap没有变化
			output = bitmap;
		}
		return output;
	}

	private void showCustomAlertDialog() {
		// Stored in the field so addRadioButton can cancel the dialog after a picture is chosen.
		alertDialog = new AlertDialog.Builder(this).create();
		// show() has to come first, because an AlertDialog installs its own layout when first
		// shown, and that would replace the dialog layout set below.
		alertDialog.show();
		// 获得窗体对象
		Window win = alertDialog.getWindow();
		// 获得窗体布局参数
		WindowManager.LayoutParams lp = win.getAttributes();
		win.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置显示的位置底部居中
		lp.alpha = 1.0f;// 设置透明度，从0.0f到1.0f依次变得不透明
		win.setAttributes(lp);
		// The three buttons below are found in this layout, so their lookups must follow this
		// call.
		win.setContentView(R.layout.dialog);
		Button cancelBtn = (Button) win.findViewById(R.id.camera_cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		Button camera_phone = (Button) win.findViewById(R.id.camera_phone);
		camera_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				systemPhoto();
			}
		});
		Button camera_camera = (Button) win.findViewById(R.id.camera_camera);
		camera_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cameraPhoto();
			}
		});
	}

	private void systemPhoto() {
		// 启动系统的图库
		Intent intent = new Intent();
		// Any image type may be chosen. The result comes back under SYS_INTENT_REQUEST.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intent, SYS_INTENT_REQUEST);
	}

	private void cameraPhoto() {
		// Capturing is refused unless external storage is mounted, because cameraCamera writes the
		// photo there.
		String sdState = Environment.getExternalStorageState();
		if (!sdState.equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "SD卡不可用！", Toast.LENGTH_SHORT).show();
			return;
		}
		// No output file is passed, so the camera returns only a small bitmap in the "data" extra.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, CAMERA_INTENT_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or a null result Intent adds nothing.
		if (requestCode == SYS_INTENT_REQUEST && resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			ContentResolver resolver = getContentResolver();
			try {
				Uri uri = data.getData();
				// The full picture is decoded from the content Uri before its path is looked up.
				Bitmap bm = MediaStore.Images.Media.getBitmap(resolver, uri);
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, proj, null, null, null);
				// A provider without a file path (no cursor, no row or no such column) gets the picture saved.
				int column_index = cursor == null ? -1 : cursor
						.getColumnIndex(MediaStore.Images.Media.DATA);
				String path = column_index >= 0 && cursor.moveToFirst() ? cursor.getString(column_index) : null;
				if (path == null) {
					path = saveBitmap(bm);
				}
				// Either the provider's file path or a new file from saveBitmap reaches
				// addRadioButton.
				Log.e("path", path);
				addRadioButton(bm, path);

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else if (requestCode == CAMERA_INTENT_REQUEST
				&& resultCode == RESULT_OK) {
			if (data == null) {
				return;
			}
			cameraCamera(data);
		}
	}

	public String saveBitmap(Bitmap bitmap) {
		// The name is 17 digits of the current time down to milliseconds plus ".jpg", so two saves
		// in the same millisecond would share a file.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String name = formatter.format(System.currentTimeMillis());
		name = name + ".jpg";
		FileOutputStream outStream = null;
		String filepath = Environment.getExternalStorageDirectory().getPath();
		// The folder under external storage is created if it is missing.
		File file = new File(filepath + "/dsfofimage/");
		if (!file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
		String fileName = file.getPath() + "/" + name;
		try {
			outStream = new FileOutputStream(fileName);
			// JPEG at quality 100; the stream is flushed and closed in finally.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The path is returned even when the stream could not be opened; uploadFile then finds no
		// file and shows its toast.
		return fileName;

	}

	private void cameraCamera(Intent data) {
		// Same naming and folder as saveBitmap, but nothing is added when the file cannot be
		// opened.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		String name = formatter.format(System.currentTimeMillis());
		name = name + ".jpg";
		Bundle bundle = data.getExtras();
		// The thumbnail the camera returns when no output file was given.
		Bitmap bitmap = (Bitmap) bundle.get("data");
		FileOutputStream outStream = null;
		String filepath = Environment.getExternalStorageDirectory().getPath();
		File file = new File(filepath + "/dsfofimage/");
		if (!file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
		String fileName = file.getPath() + "/" + name;
		try {
			outStream = new FileOutputStream(fileName);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.flush();
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				// 文件没有打开，不添加图标
				return;
			}
		}
		// Reached only when the file was opened; the saved path is then uploaded.
		addRadioButton(bitmap, fileName);
	}

	/**
	 * 上传文件的地址
	 */
	private String uploadUrl = "http://wap2.fundshare.example/WebService/ShareImg/UploadShareImage.aspx";

	/**
	 * 
	 * @param path
	 *            图片存放路径
	 * @param url
	 *            接口的路径
	 * @param rb
	 *            上传成功后设置背景的按钮
	 * @throws Exception
	 */
	public void uploadFile(String path, String url, final RadioButton rb)
			throws Exception {
		// A missing or empty file shows a toast and stops; the new button stays without a tag.
		File file = new File(path);
		if (!file.exists() || file.length() == 0) {
			Toast.makeText(activity, "文件不存在", Toast.LENGTH_LONG).show();
			return;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Multipart POST with the image plus the encrypted user id and bank id.
		params.put("shareImg", file);
		params.put("userID", Tools.getencryptId(this));
		params.put("bankID", Tools.bankID(this));
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] headers, byte[] response) {
				Log.e("up", "上传成功" + new String(response));
				String jsondata = new String(response);
				JSONObject json;
				try {
					json = new JSONObject(jsondata);
					JSONArray data = json.getJSONArray("data");
					// The last element of "data" is taken to be the image just uploaded, and its
					// name and url become the button's tag.
					String imgName = data.getJSONObject(data.length() - 1)
							.getString("imgName");
					String imgurl = data.getJSONObject(data.length() - 1)
							.getString("imgUrl");
					String[] tag = { imgName, imgurl };
					setRadioButtonBg(tag, rb);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int code, Header[] headers, byte[] response,
					Throwable error) {
				// 网络错误时没有响应内容
				Log.e("up", "上传失败" + (response == null ? "" : new String(response)));
			}

			@Override
			public void onRetry(int retryNo) {
				// Only delegates to the superclass.
				super.onRetry(retryNo);
			}
		});
	}

	/**
	 * Set by the long-click listeners and read by delete(View). It stays null until the first long
	 * press.
	 */
	private RadioButton deleteRb = null;

	/**
	 * 得到服务器上已有的 分享图标
	 */

	public void addwebicon() {
		// Lists the user's icons on the server by encrypted user id.
		String url = "http://wap2.fundshare.example/WebService/ShareImg/GetShareImgByID.aspx?userID="
				+ Tools.getencryptId(this);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String jsondata = new String(responseBody);
				JSONObject json;
				try {
					json = new JSONObject(jsondata);
					JSONArray data = json.getJSONArray("data");
					Log.e("TAG", "" + data);
					for (int j = 0; j < data.length(); j++) {
						String imgName = data.getJSONObject(j).getString(
								"imgName");
						String imgurl = data.getJSONObject(j).getString(
								"imgUrl");
						
						String[] tag = { imgName, imgurl };
						// "dorbenia" is skipped because rd1 and rd2 already carry it. Any name
						// containing "bank_" replaces rd1's picture and tag and reveals rd2; a
						// later such entry overwrites an earlier one. Every other entry becomes a
						// new unchecked button.
						if (imgName.equals("dorbenia")) {
							continue;
						} else if(imgName.contains("bank_")){
							setRadioButtonBg(tag, rd1);
							rd2.setVisibility(View.VISIBLE);
						}else {
							addRadioButton(tag);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Logged after parsing, whether or not parsing succeeded.
				Log.e("up", "获取数据成功" + new String(responseBody));
			}

			// On failure nothing is done, so only the default icons remain.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
			}
		});
	}

	/**
	 * 解决图片变形问题
	 * 
	 * @param tag
	 * @param rb
	 */

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setRadioButtonBg(String[] tag, RadioButton rb) {
		Bitmap bm;
		try {
			// Fetches and decodes the image synchronously on the calling thread, and the stream is
			// closed after decoding.
			InputStream in = new URL(
					"http://wap2.fundshare.example/" + tag[1]).openStream();
			bm = BitmapFactory.decodeStream(in);
			in.close();
			BitmapDrawable bmd = new BitmapDrawable(GetRoundedCornerBitmap(bm));
			if (bmd != null) {
				
				rb.setBackground(bmd);
				// The tag is set only after the picture loads, so a failed fetch leaves the
				// button's previous tag, or none.
				rb.setTag(tag);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void addRadioButton(String[] tag) {
		// Used for icons already on the server; unlike the upload variant, it neither checks the
		// button nor closes a dialog.
		RadioButton rb = (RadioButton) inflater.inflate(
				R.layout.radiobution_item, null);
		rb.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				delete.setVisibility(View.VISIBLE);
				deleteRb = (RadioButton) v;
				return false;
			}
		});
		// The picture and tag are set before the button is added, and the margin after, for the
		// layout-params reason given in the other addRadioButton.
		setRadioButtonBg(tag, rb);
		radioGroup.addView(rb, radioGroup.getChildCount() - 1);
		setMargin_left(rb);
	}
}
