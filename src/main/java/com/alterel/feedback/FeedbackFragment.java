/*
 * Collects feedback text, a contact, an optional connect type and up to three pictures, checks
 * them according to an integer feedback type read from the fragment arguments, and passes them to
 * LocalService for sending. onCreate reads the arguments and clears cached pictures; onCreateView
 * builds either an app header or the full form, then picks a FeedBackDataBean for the type, and
 * that bean decides which rows show and what submit must check. Picked pictures come back through
 * onActivityResult, are re-encoded into cache files named by attachment index, and are read back
 * at submit. Submitting starts a 39-second timeout on the handler, which a FeedbackResultEvent
 * cancels before it finishes the activity or re-enables the button.
 */
package com.alterel.feedback;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import client.core.model.Event;

import com.alterel.base.util.system.DimenUtils;
import com.alterel.base.util.ui.BitmapLoader;
import com.alterel.bitmapcache.AppIconImageView;
import com.alterel.hpsharelib.base.util.system.ConflictCommons;
import com.alterel.hpsharelib.base.util.system.DeviceUtils;
import com.alterel.hpsharelib.base.util.system.SystemUtils;
import com.alterel.hpsharelib.configmanager.ServiceConfigManager;
import com.alterel.hpsharelib.configmanager.UIConfigManager;
import com.alterel.hpsharelib.ui.dlg.alert.MyAlertDialog;
import com.alterel.hpsharelib.ui.widget.BaseFragment;
import com.alterel.service.LocalService;
import com.alterel.ui.app.report.FeedbackReporter;
import com.cm.plugincluster.alterel.base.util.system.LanguageCountry;
import com.keniu.security.AppContextHolder;
import com.yh.android.clean.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends BaseFragment {

	/**
	 * Indexes 0 to 2 serve three roles: FeedbackAddView ids, request codes for the picture picker,
	 * and the number in the cache file name, so onActivityResult accepts only codes 0 to 2.
	 */
	private static final int ID_FIRST_ATTACHEMENT = 0;
	private static final int ID_SECOND_ATTACHEMENT = 1;
	private static final int ID_THIRD_ATTACHEMENT = 2;
	/**
	 * TYPE_GENERAL selects the app header layout, skips the contact and reason checks, and is sent
	 * with PICK_TYPE instead of FEEDBACK_TYPE.
	 */
	public static int TYPE_GENERAL = 1;
	public static String FEEDBACK_TYPE = "feedback";
	public static String PICK_TYPE = "pick";
	/**
	 * Argument keys: fillArguments writes type, url and name, and onCreate reads them back; the
	 * tag and the two path keys are read only when present or when the type is 5.
	 */
	public static String KEY_TYPE = "pciks_editor";
	public static String KEY_NAME = "pciks_name";
	public static String KEY_URL = "pciks_url";
	/**
	 * Goes between the typed text and the recent game list for type 3, and again after the list.
	 */
	public static String SEPARATOR = "\n\n";
	public static String KEY_TAG = "extra_tag";
	public static String KEY_PATH1 = ":path1";
	public static String KEY_PATH2 = ":path2";
	private String appName;
	private String appUrl;
	EditText contentEditText;
	private EditText contactEditText;
	private Button submitButton;
	FeedbackAddView firstAddView;
	FeedbackAddView secondAddView;
	private FeedbackAddView thirdAddView;
	/**
	 * When true, the form is prefilled with appInfo, the first attachment and hint are hidden,
	 * submit is 200dp wide, and submitFeedback uses sendAppFeedback.
	 */
	private boolean isAppFeedback = false;
	private String appInfo = "";
	TextView hintView;
	/**
	 * Defaults to 0 when the arguments carry no type; onCreateView, setupFormViews and
	 * submitFeedback compare it against literal type numbers.
	 */
	private int feedbackType = 0;

	RelativeLayout misFileReasonLayout;
	RelativeLayout misFileTypeLayout;
	RelativeLayout extraLayout;

	private TextView contentTextView;
	/**
	 * Starts as an empty bean so null checks pass until a type lookup or option tap replaces it;
	 * validateAndSubmit needs its isChecked flag and, for mis-file beans, both mis-file fields.
	 */
	FeedBackDataBean bean = new FeedBackDataBean();
	FeedBackData data;
	private LinearLayout topLayout;
	private LinearLayout bottomLayout;

	private RelativeLayout firstOptionLayout;
	private RelativeLayout secondOptionLayout;

	private String tag = "";
	ProgressBar progressBar;

	private String path1 = "";
	private String path2 = "";

	private View connectLayout;
	String[] connectTypes;
	TextView connectTypeView;
	/**
	 * -1 means no connect type chosen; isConnectTypeMissing blocks submit while the connect row is
	 * shown and this is still -1.
	 */
	int connectType = -1;

	/**
	 * Timeout path: submitFeedback posts message 0 with a 39000 ms delay, and onFeedbackResult
	 * removes it. If it fires first, the progress bar hides, submit is enabled again and a failure
	 * is reported.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}

			if (submitButton != null) {
				submitButton.setEnabled(true);
			}

			reportResult(false);

			return false;
		}
	});

	/**
	 * Appended once to the content when needsSuffix is set; submitFeedback then clears the flag,
	 * so a retry after a failure does not append it again.
	 */
	String pendingSuffix;

	boolean needsSuffix;

	private class UploadThread extends Thread {

		@Override
        public void run() {
		}
	}

	/**
	 * Runs in onCreate and onDestroy, so pictures cached by an earlier form are never picked up by
	 * getTempPicturePaths.
	 */
	public static void clearTempPictures(Context context) {
		for (int i = 0; i < 3; ++i) {
			deleteTempPicture(context, i);
		}
	}

	public static void deleteTempPicture(Context context, int id) {
		// A file that does not exist is ignored, so calling this for an empty slot does nothing.
		File file = new File(context.getCacheDir(), tempPictureName(id));
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	/**
	 * For example, id 2 gives "cm_feedback_tmp_2.jpg" in the cache dir; saving, previewing,
	 * deleting and collecting the paths all build the name here so they agree.
	 */
	public static String tempPictureName(int id) {
		return "cm_feedback_tmp_" + id + ".jpg";
	}

	public FeedbackFragment() {
		// The title comes from the application context because no activity is attached yet while
		// the constructor runs.
		setTitle(AppContextHolder.getContext().getApplicationContext().getString(R.string.ayu));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without arguments the defaults stay: type 0, null name and url, and an empty tag.
		Bundle bundle = getArguments();
		if (bundle != null) {
			appName = bundle.getString(KEY_NAME);
			appUrl = bundle.getString(KEY_URL);
			feedbackType = bundle.getInt(KEY_TYPE, 0);
			// Checked with containsKey so an absent tag keeps the empty default, which type 10
			// puts between the two # marks.
			if (bundle.containsKey(KEY_TAG)) {
				tag = bundle.getString(KEY_TAG);
			}
		}

		// Created before any view is built because onCreateView and every bean lookup use it.
		data = new FeedBackData(getActivity());
		clearTempPictures(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view =  inflater.inflate(R.layout.ds, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.ww);

		// The header layout binds only the two edit texts and the download button, so the later
		// bean steps in this method apply only to non-general types, which get the full form.
		if (feedbackType == TYPE_GENERAL) {
			setupAppHeader(view);
		} else {
			setupFormViews(view);
		}

		// Type 5 must run after setupFormViews because it fills firstAddView and secondAddView.
		if (feedbackType == 5) {
			loadPathsFromBundle(getArguments());
		}

		// Types 12, 13 and 14 preselect bean 51; loadBeanForType below changes only types 6 and 9,
		// so it does not override this.
		if (12 == feedbackType || 13 == feedbackType || 14 == feedbackType) {
			loadDefaultBean();
		}

		loadBeanForType(feedbackType);

		// 设置连接类型
		if (feedbackType == 8) {
			view.findViewById(R.id.wk).setVisibility(View.VISIBLE);
			TextView contact = (TextView) view.findViewById(R.id.wm);
			contact.setHint("");
			view.findViewById(R.id.wa).setVisibility(View.GONE);
			setupConnectTypes(view);
		}

		return view;
	}

	/**
	 * Pictures are loaded only if bean 52 exists. The two paths are shown here but sent as they
	 * are by buildPicturePaths at submit, not from the cache files.
	 */
	private void loadPathsFromBundle(Bundle args) {
		FeedBackDataBean newBean = data.getBean(52);
		if (newBean != null) {
			applyBean(newBean);
			bean.isChecked = true;
			path1 = args.getString(KEY_PATH1);
			path2= args.getString(KEY_PATH2);
			if (!TextUtils.isEmpty(path1)) {
				addPictureFromPath(path1);
			}

			if (!TextUtils.isEmpty(path2)) {
				addPictureFromPath(path2);
			}
		}
	}

	private void loadDefaultBean() {
		FeedBackDataBean defaultBean = data.getBean(51);
		if (defaultBean != null) {
			applyBean(defaultBean);
			bean.isChecked = true;
		}
	}

	/**
	 * Decodes with a size limit of 200 for preview. The first picture goes into firstAddView while
	 * it is empty; after that each call shows secondAddView and puts the picture there.
	 */
	public void addPictureFromPath(String imagePath) {
		File imageFile = new File(imagePath);
		Bitmap bitmap = BitmapLoader.decodeFile(imageFile, 200);
		if (bitmap != null) {
			if (firstAddView.isEmpty()) {
				firstAddView.setPicture(bitmap);
			} else {
				secondAddView.show();
				secondAddView.setPicture(bitmap);
			}
		}
	}

	/**
	 * Only types 6 and 9 pick a child bean here; every other type returns without change, and a
	 * null lookup leaves the current bean as is.
	 */
	private void loadBeanForType(int feedBackType) {
		if (data == null) {
			return;
		}

		FeedBackDataBean feedbackBean = null;

		if (feedBackType == 6) {
			feedbackBean = data.getChildBean(176);
		} else if (feedBackType == 9) {
			feedbackBean = data.getChildBean(263);
		}

		if (feedbackBean != null) {
			applyBean(feedbackBean);
			bean.isChecked = true;
		}
	}

	private void setupAppHeader(View contentView) {
		// Shows the header block and hides the form block, then binds the icon from appUrl with a
		// default drawable.
		contentView.findViewById(R.id.w8).setVisibility(View.VISIBLE);
		contentView.findViewById(R.id.w9).setVisibility(View.GONE);

		AppIconImageView iconImageView = (AppIconImageView) contentView.findViewById(R.id.wx);
		iconImageView.setDefaultImageResId(R.drawable.a6i);
		iconImageView.build(appUrl, 0, false);

		TextView nameTextView = (TextView) contentView.findViewById(R.id.wy);
		nameTextView.setMaxLines(3);
		// The app name becomes a bold prefix on the description text, limited to three lines.
		nameTextView.setText(buildBoldPrefixText(appName, getResources().getString(R.string.b05)));
		contentView.findViewById(R.id.wz).setVisibility(View.GONE);

		Button downloadButton = (Button) contentView.findViewById(R.id.w7);
		downloadButton.setText(getResources().getString(R.string.b07, appName));
		// The download button shares clickListener with the form's submit button, so tapping it
		// runs validateAndSubmit.
		downloadButton.setOnClickListener(clickListener);

		contentEditText = (EditText) contentView.findViewById(R.id.w5);
		contactEditText = (EditText) contentView.findViewById(R.id.w6);
	}

	/**
	 * For example, prefix "Foo" and text "bar" give "Foo: bar" with "Foo: " bold over characters 0
	 * to 5; a null prefix turns into "null: " through string concatenation.
	 */
	private SpannableString buildBoldPrefixText(String boldPrefix, String plainText) {
		StringBuilder content = new StringBuilder();
		String prefix = boldPrefix + ": ";
		SpannableString result = new SpannableString(prefix + plainText);

		// 设置小标题为粗体
		StyleSpan span = new StyleSpan(Typeface.BOLD);
		result.setSpan(span, 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		content.append(result);

		return result;
	}

	private void setupFormViews(View contentView) {
		submitButton = (Button) contentView.findViewById(R.id.wv);
		contentEditText = (EditText) contentView.findViewById(R.id.wj);

		firstOptionLayout = (RelativeLayout) contentView.findViewById(R.id.wa);
		secondOptionLayout = (RelativeLayout) contentView.findViewById(R.id.wb);

		contentTextView = (TextView) contentView.findViewById(R.id.wc);
		misFileReasonLayout = (RelativeLayout) contentView.findViewById(R.id.wd);
		misFileTypeLayout = (RelativeLayout) contentView.findViewById(R.id.wf);
		extraLayout = (RelativeLayout) contentView.findViewById(R.id.wh);

		topLayout = (LinearLayout) contentView.findViewById(R.id.w4);
		bottomLayout = (LinearLayout) contentView.findViewById(R.id.pm);

		// Type 2 only changes the hint. Types 3 and 4 replace the bean but leave isChecked as the
		// bean has it, so an option row may still be needed; types 10 and 11 mark their bean
		// checked; types 17 to 19 mark and show theirs only when the lookup returned one.
		if (feedbackType == 2) {
			contentEditText.setHint(R.string.azk);
		} else if (feedbackType == 3) {
			bean = data.getGameBean();
			contentTextView.setText(getStringSafe(bean.contentid));
			contentEditText.setHint(getStringSafe(bean.contentHintid));
		} else if (feedbackType == 4) {
			bean = data.getCommonBean();
			contentTextView.setText(getStringSafe(bean.contentid));
			contentEditText.setHint(getStringSafe(bean.contentHintid));
		} else if (feedbackType == 10) {
			bean = data.getBean(168);
			bean.isChecked = true;

			contentTextView.setText(getStringSafe(bean.contentid));
			contentEditText.setHint(getStringSafe(bean.contentHintid));
		} else if (feedbackType == 11) {
			bean = data.getPresetBean();
			bean.isChecked = true;

			contentTextView.setText(getStringSafe(bean.contentid));
			contentEditText.setHint(getStringSafe(bean.contentHintid));
		} else if (feedbackType == 14) {
			// Type 14 hides both option rows, so the user cannot pick a reason here;
			// loadDefaultBean, which onCreateView runs after this method, selects bean 51 and
			// marks it checked.
			firstOptionLayout.setVisibility(View.GONE);
			secondOptionLayout.setVisibility(View.GONE);
			contentView.findViewById(R.id.wr).setVisibility(View.GONE);
		} else if (feedbackType == 17) {
			bean = data.getExtraBean();
			if (bean != null) {
				bean.isChecked = true;
				contentTextView.setText(getStringSafe(bean.contentid));
				contentEditText.setHint(getStringSafe(bean.contentHintid));
			}
		} else if (feedbackType == 18) {
			bean = data.getBean(455);
			if (bean != null) {
				bean.isChecked = true;
				contentTextView.setText(getStringSafe(bean.contentid));
				contentEditText.setHint(getStringSafe(bean.contentHintid));
			}
		} else if (feedbackType == 19) {
			bean = data.getBean(493);
			if (bean != null) {
				bean.isChecked = true;
				contentTextView.setText(getStringSafe(bean.contentid));
				contentEditText.setHint(getStringSafe(bean.contentHintid));
			}
		}

		LinearLayout contentLayout = (LinearLayout) contentView.findViewById(R.id.w_);
		RelativeLayout contactLayout = (RelativeLayout) contentView.findViewById(R.id.ws);
		contactEditText = (EditText) contentView.findViewById(R.id.wm);

		submitButton.setOnClickListener(clickListener);

		hintView = (TextView) contentView.findViewById(R.id.wq);

		firstAddView = (FeedbackAddView) contentView.findViewById(R.id.wn);
		// Ids are replaced with 0, 1 and 2 so feedbackListener can pass the view id as the request
		// code and getPictureView can map it back.
		firstAddView.setId(ID_FIRST_ATTACHEMENT);
		secondAddView = (FeedbackAddView) contentView.findViewById(R.id.wo);
		secondAddView.setId(ID_SECOND_ATTACHEMENT);
		thirdAddView = (FeedbackAddView) contentView.findViewById(R.id.wp);
		thirdAddView.setId(ID_THIRD_ATTACHEMENT);

		firstAddView.setOnFeedbackOperListener(feedbackListener);
		secondAddView.setOnFeedbackOperListener(feedbackListener);
		thirdAddView.setOnFeedbackOperListener(feedbackListener);

		// Submit size: app feedback uses 200x35dp, type 14 uses full width and 50dp with 15dp side
		// margins, every other type uses 130x35dp.
		if (isAppFeedback) {
			firstAddView.hide();
			contentView.findViewById(R.id.wq).setVisibility(View.GONE);

			contentEditText.setText(getString(R.string.ay4, appInfo));

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dip2px(getActivity(), 200),
					DeviceUtils.dip2px(getActivity(), 35));
			submitButton.setLayoutParams(params);
		} else if (feedbackType == 14) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, DeviceUtils.dip2px(getActivity(), 50));
			params.setMargins(DimenUtils.dp2px(getActivity(), 15), 0, DimenUtils.dp2px(getActivity(), 15), 0);
			submitButton.setLayoutParams(params);
		} else {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DeviceUtils.dip2px(getActivity(), 130),
					DeviceUtils.dip2px(getActivity(), 35));
			submitButton.setLayoutParams(params);
		}
		// For Chinese in China the last CN contact is prefilled, otherwise the last email contact;
		// submitFeedback saves to the same pair, so the choice of slot must stay in step in both
		// places.
		LanguageCountry language = ServiceConfigManager.getInstanse(getActivity()).getLanguageSelected(getActivity());
		if (language.getLanguage().equals(LanguageCountry.LANGUAGE_OPTION_ZH)
				&& language.getCountry().equals(LanguageCountry.COUNTRY_OPTION_CN)) {
			if (!TextUtils.isEmpty(ServiceConfigManager.getInstanse(getActivity()).getLastFeedbackContactForCn())) {
				contactEditText.setText(ServiceConfigManager.getInstanse(getActivity())
						.getLastFeedbackContactForCn());
			}
		} else {
			if (!TextUtils.isEmpty(ServiceConfigManager.getInstanse(getActivity())
					.getLastFeedbackContactForEmail())) {
				contactEditText.setText(ServiceConfigManager.getInstanse(getActivity())
						.getLastFeedbackContactForEmail());
			}
		}

		// Runs once after the first layout pass: it unregisters itself, then focuses the content
		// field and puts the cursor at the end so prefilled text is continued rather than
		// overwritten.
		contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewTreeObserver observer = contactEditText.getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.removeOnGlobalLayoutListener(this);
                }

                contentEditText.setFocusable(true);
                contentEditText.setFocusableInTouchMode(true);
                contentEditText.requestFocus();
                contentEditText.setSelection(contentEditText.length());
            }
        });

		// Types 17 to 19 can leave bean null, in which case the rows keep their layout defaults.
		if (bean != null) {
			updateBoxVisibility(bean);
		}

		// Option rows pick bean 52 or 51. If the lookup returns null, applyBean keeps the old bean
		// and that old bean is then marked checked.
		firstOptionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyBean(data.getBean(52)); // the mis-report reason
                bean.isChecked = true;
            }
        });

		secondOptionLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                applyBean(data.getBean(51));
                bean.isChecked = true;
            }
        });

		// Both mis-file rows open the same chooser, the flag choosing reason or type and the row's
		// value view receiving the result.
		misFileReasonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseMisFile(true, (TextView) v.findViewById(R.id.feedback_mis_reason_value));
            }
        });

		misFileTypeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                chooseMisFile(false, (TextView) v.findViewById(R.id.feedback_mis_type_value));
            }
        });

		extraLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
	}

	/**
	 * Chooses the mis-report reason (or type) from its list with the contact row's dialog, and
	 * shows the choice in the row.
	 */
	private void chooseMisFile(final boolean reason, final TextView choiceView) {
		// indexOf returns -1 when the bean's current value is unset or not in the array, so no
		// item is preselected.
		final String[] items = getResources().getStringArray(
				reason ? R.array.feedback_mis_reasons : R.array.feedback_mis_types);
		MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(getActivity());
		dialog.setTitle(getString(reason ? R.string.feedback_mis_reason : R.string.feedback_mis_type));
		dialog.setSingleChoiceItems(items, Arrays.asList(items).indexOf(reason ? bean.misFileReason : bean.misFileType),
				new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The choice is stored on the current bean, so switching beans afterwards through
				// an option row discards it.
				if (reason) {
					bean.misFileReason = items[which];
				} else {
					bean.misFileType = items[which];
				}
				choiceView.setText(items[which]);
				dialog.dismiss();
			}
		});
		dialog.setPositiveButton(getString(R.string.azw), null);
		dialog.show();
	}

	private void setupConnectTypes(View contentView) {
		connectLayout = contentView.findViewById(R.id.wk);

		// In the CN build the connect row is hidden, which also makes isConnectTypeMissing false.
		if (ConflictCommons.isCNVersion()) {
			connectLayout.setVisibility(View.GONE);
		} else {
			// A built-in list is shown first, and the saved index is restored only if it falls
			// inside that list.
			connectTypes = new String[] { "Whatsapp", "Hangout", "Line", "Skype" };
			connectTypeView = (TextView) contentView.findViewById(R.id.wl);
			connectType = UIConfigManager.getInstanse(getActivity())
					.getFeedbackChooseConnectType();
			if (connectType >= 0 && connectType < connectTypes.length) {
				connectTypeView.setText(connectTypes[connectType]);
			}
			// When a non-empty list arrives it replaces the built-in one and the saved index is
			// read again against the new length.
			data.fetchConnectTypes(new FeedBackDataListener() {

			            @Override
			            protected void onWhatsAppFetched(String[] typeList) {
				                if (typeList != null && typeList.length > 0) {
				                    connectTypes = typeList;
				                    connectType = UIConfigManager.getInstanse(getActivity())
				                            .getFeedbackChooseConnectType();
				                    if (connectType >= 0 && connectType < typeList.length) {
				                        connectTypeView.setText(typeList[connectType]);
				                    }
				                }
				            }
			        });

			connectLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MyAlertDialog.Builder dialog = new MyAlertDialog.Builder(getActivity());
					dialog.setTitle(getString(R.string.b26));
					// The dialog reads connectTypes when tapped, so a fetched list that arrived
					// earlier is the one offered; the choice is saved only when feedback is
					// submitted.
					dialog.setSingleChoiceItems(connectTypes, connectType, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							connectType = which;
							connectTypeView.setText(connectTypes[which]);
							dialog.dismiss();
						}
					});
					dialog.setPositiveButton(getString(R.string.azw), null);
					dialog.show();
				}
			});
		}

	}

	/**
	 * Null is ignored. The hint is changed only while the content field is empty, and
	 * updateBoxVisibility then shows or hides the mis-file rows for the new bean.
	 */
	private void applyBean(FeedBackDataBean newBean) {
		if (newBean == null) {
			return;
		}
		bean = newBean;
		contentTextView.setText(getStringSafe(bean.contentid));
		if (TextUtils.isEmpty(contentEditText.getText().toString())) {
			contentEditText.setHint(getStringSafe(bean.contentHintid));
		}

		updateBoxVisibility(bean);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		startLoadingThread();
	}

	private void startLoadingThread() {
		new LoadingThread().start();
	}

	private class LoadingThread extends Thread {

		@Override
        public void run() {
		}
	}

	/**
	 * Maps attachment ids 0 to 2 to their views and returns null for any other id, which
	 * onActivityResult checks.
	 */
	final FeedbackAddView getPictureView(int id) {
		FeedbackAddView result = null;
		switch (id) {
		case ID_FIRST_ATTACHEMENT:
			result = firstAddView;
			break;
		case ID_SECOND_ATTACHEMENT:
			result = secondAddView;
			break;
		case ID_THIRD_ATTACHEMENT:
			result = thirdAddView;
			break;
		}
		return result;
	}

	View.OnClickListener clickListener = new View.OnClickListener(){

        @Override
        public void onClick(View view) {
            int nClickId = view.getId();
            // Both the header download button and the form submit button run the same check.
            if (nClickId == R.id.w7 || nClickId == R.id.wv) {
                validateAndSubmit();
                return;
            }
        }
    };

    /**
     * Checks run in order and stop at the first failure: empty content, missing connect type,
     * empty contact for non-general types, then for the form the bean rules. For example, a
     * mis-file bean with a reason chosen but no type shows the second mis-file alert.
     */
    final void validateAndSubmit() {
        boolean bNeedFeedback = false;

    	if (TextUtils.isEmpty(contentEditText.getEditableText().toString())) {
    		showAlert(getString(R.string.aza));
    	} else if (isConnectTypeMissing()) {
    		showAlert(getString(R.string.azn));
    	} else if(
                TextUtils.isEmpty(contactEditText.getEditableText().toString()) &&
                        feedbackType != TYPE_GENERAL) {
    		requestContactFocus();
    	} else if(feedbackType == TYPE_GENERAL) { // 普通的Feedback，就到此为止吧.
    		bNeedFeedback = true;
    	} else {
    		// A null bean here returns silently without an alert.
    		if(bean == null || extraLayout == null) {
    			return ;
    		}

    		if (!bean.isChecked) { // 错因必选
    			showAlert(getString(R.string.azd));
    		} else if (bean.isMisFile) { // 误报，先处理误报的特殊情况
    			if (TextUtils.isEmpty(bean.misFileReason)) {
    				showAlert(getString(R.string.azb));
    			} else if (TextUtils.isEmpty(bean.misFileType)) {
    				showAlert(getString(R.string.azc));
    			} else {
    				bNeedFeedback = true;
    			}
    		} else {
    			bNeedFeedback = true;
    		}
    	}

    	// The upload thread starts before submitFeedback sends the feedback.
    	if (bNeedFeedback) {
    		startPictureUpload();
    		submitFeedback();
    	}
    }

    private boolean isConnectTypeMissing() {
        // Counts as missing only while both the row and its label are visible and no index is
        // chosen.
        return connectLayout != null &&
                connectLayout.getVisibility() == View.VISIBLE &&
                connectTypeView != null &&
                connectTypeView.getVisibility() == View.VISIBLE &&
                connectType == -1;
    }

    private void startPictureUpload() {
        // The upload thread starts only with read permission on external storage and mounted
        // media; otherwise sending goes ahead without it.
        if (SystemUtils.simpleCheckSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                UploadThread uploadThread = new UploadThread();
                uploadThread.start();
            }
        }
    }

    private void showAlert(String content) {
        new MyAlertDialog.Builder(getActivity())
            .setTitle(getString(R.string.azr))
            .setMessage(content)
            .setPositiveButton(getString(R.string.abf), null)
            .show();
    }

    private void requestContactFocus() {
    	contactEditText.requestFocus();
    	Toast.makeText(getActivity(),
    			getActivity().getString(R.string.az_), Toast.LENGTH_SHORT)
    			.show();
    }

    private void submitFeedback() {
    	// Any earlier timeout is removed before a new one is posted, so repeated submits keep a
    	// single pending timeout.
    	handler.removeMessages(0);
    	handler.sendEmptyMessageDelayed(0, 39000);
    	progressBar.setVisibility(View.VISIBLE);
    	String content = contentEditText.getText().toString();

    	// For example, type 3 with "slow" and game list "G" sends "slow\n\nG\n\n".
    	if (feedbackType == 3) {
    		 String gameList = ServiceConfigManager.getInstanse(AppContextHolder.getContext()).getLastPlayGameList();
    		 content += SEPARATOR + gameList;
    		 content += SEPARATOR;
    	}

    	if(feedbackType == 10) {
    		// For example, tag "abc" and text "hi" give "#abc#hi"; an absent tag gives "##hi".
    		content = "#" + tag + "#" + content;
    	}

    	if(needsSuffix) {
    		content = content + pendingSuffix;
    		needsSuffix = false;
    	}

    	String contact = contactEditText.getText().toString();
    	String contactType = null;
    	// With a visible connect label "Skype" and contact "id123" the contact sent is
    	// "Skype:id123".
    	if (connectTypeView != null &&
                connectTypeView.getVisibility() == View.VISIBLE) {
    		contactType = connectTypeView.getText().toString();
    	}
    	if (!TextUtils.isEmpty(contactType)) {
    		contact = contactType + ":" + contact;
    	}

    	LanguageCountry language = ServiceConfigManager.getInstanse(getActivity())
                .getLanguageSelected(getActivity());
		if (language.getLanguage().equals(LanguageCountry.LANGUAGE_OPTION_ZH)
				&& language.getCountry().equals(
						LanguageCountry.COUNTRY_OPTION_CN)) {
			// The stored value is the raw field text without the connect-type prefix, so the next
			// form prefills only what the user typed.
			if (!contact
					.equals(ServiceConfigManager
							.getInstanse(getActivity())
							.getLastFeedbackContactForCn())) {
				ServiceConfigManager.getInstanse(getActivity())
						.setLastFeedbackContactForCn(
								contactEditText.getText().toString());
			}
		} else {
			if (!contact
					.equals(ServiceConfigManager
							.getInstanse(getActivity())
							.getLastFeedbackContactForEmail())) {
				ServiceConfigManager.getInstanse(getActivity())
						.setLastFeedbackContactForEmail(
								contactEditText.getText().toString());
			}
		}

		if (feedbackType == TYPE_GENERAL) {
			// Only general feedback reports its source here.
			FeedbackReporter.reportSource(4);
		}
		// App feedback goes through sendAppFeedback without pictures, types 2, 3 and 4 use their
		// own senders with the cached pictures, type 5 sends the two argument paths, and all other
		// types use sendFeedback with the cached pictures.
		if (isAppFeedback) {
			LocalService.sendAppFeedback(getActivity(), content,
					contact, feedbackType == TYPE_GENERAL ? PICK_TYPE : FEEDBACK_TYPE);
		} else if (feedbackType == 2) {
			LocalService.sendSimpleFeedback(getActivity(), content, contact, getTempPicturePaths(getActivity()),
					FEEDBACK_TYPE, bean);
		} else if (feedbackType == 3) {
			LocalService.sendGameFeedback(getActivity(), content, contact,
					getTempPicturePaths(getActivity()), FEEDBACK_TYPE, bean);
		} else if (feedbackType == 4) {
			LocalService.sendCategoryFeedback(getActivity(), content, contact,
					getTempPicturePaths(getActivity()), FEEDBACK_TYPE, bean);
		} else if (feedbackType == 5) {
			String[] pictures = buildPicturePaths(path1, path2);
			LocalService.sendFeedback(getActivity(), content, contact,
					pictures, feedbackType == TYPE_GENERAL ? PICK_TYPE
							: FEEDBACK_TYPE, bean);
		} else {
			LocalService.sendFeedback(getActivity(), content, contact,
					getTempPicturePaths(getActivity()), feedbackType == TYPE_GENERAL ? PICK_TYPE
							: FEEDBACK_TYPE, bean);
		}

    	if (submitButton != null) {
    		// Submit stays disabled until onFeedbackResult or the timeout enables it again.
    		submitButton.setEnabled(false);
    	}

    	// The connect type is saved only when one was chosen, so setupConnectTypes can restore it
    	// next time.
    	if (connectType != -1) {
    		UIConfigManager.getInstanse(getActivity())
				.setFeedbackChooseConnectType(connectType);
    	}
	}

    /**
     * Always returns three slots, null where the cache file is missing or empty; for example, if
     * only slot 1 was picked the result is [null, path, null].
     */
    public static String[] getTempPicturePaths(Context context) {
		File tempFile = null;
		String[] result = new String[3];
		for (int i = 0; i < 3; ++i) {
			tempFile = new File(context.getCacheDir(), tempPictureName(i));
			if (tempFile != null && tempFile.exists() && tempFile.length() > 0) {
				result[i] = tempFile.getAbsolutePath();
			}
		}

		return result;
    }

    /**
     * Keeps the three-slot shape of getTempPicturePaths, leaving the third slot null.
     */
    public static String[] buildPicturePaths(String path1, String path2) {
    	String[] result = new String[3];
        result[0] = path1;
	    result[1] = path2;
		return result;
	}

    @Override
    public void onPause() {
    	super.onPause();
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result without data or a URI is ignored without a message.
		if (data != null && data.getData() != null) {
			Uri uri = data.getData();
			ContentResolver cr = getActivity().getContentResolver();
			try {
				// The range check comes first so the URI is opened only for request codes 0 to 2;
				// an out-of-range code or a failed save shows the failure toast.
				if (requestCode >= 0 && requestCode < 3
						&& savePictureFromStream(cr.openInputStream(uri), requestCode)) {
					File file = new File(getActivity().getCacheDir(), tempPictureName(requestCode));
					// The preview is decoded from the saved cache file, not from the picked URI,
					// so it shows exactly what will be sent.
					Bitmap preview = BitmapLoader.decodeStream(
							new FileInputStream(file), 200);
					// If the saved file cannot be decoded, the method returns without a toast and
					// the view is left unchanged.
					if (preview == null) {
						return;
					}

					FeedbackAddView pictureView = getPictureView(requestCode);
					if (pictureView != null) {
						pictureView.setPicture(preview);
					}
				} else {
					Toast.makeText(getActivity(),
							getActivity().getString(R.string.ayw),
							Toast.LENGTH_SHORT).show();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(
						getActivity(),
						getActivity()
								.getString(R.string.ayw),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

    /**
     * Decodes with a size limit of 600, replaces the cache file for that id, and writes it as JPEG
     * at quality 90. Returns false if decoding fails, leaving any earlier file, or if writing
     * throws.
     */
    private boolean savePictureFromStream(InputStream stream, int id) {
        boolean bResult = false;
        Bitmap bitmap = BitmapLoader.decodeStream(stream, 600);
        if (bitmap != null) {
            deleteTempPicture(getActivity(), id);
            FileOutputStream outputStream = null;
            try {
                File oFile = new File(getActivity().getCacheDir(),
                        tempPictureName(id));
                oFile.createNewFile();

                // 把文件写出去
                outputStream = new FileOutputStream(oFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
                bResult = true;
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The decoded bitmap is recycled whether or not writing succeeded, since only the
                // file is used afterwards.
                if (null != bitmap && !bitmap.isRecycled()) {
                    bitmap.recycle();
                    bitmap = null;
                }

                if (null != outputStream) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    outputStream = null;
                }
            }
        }
        return bResult;
    }

	@Override
	public void onDestroy() {
		// Cache pictures are removed before the fragment goes away, so a later form starts empty.
		clearTempPictures(getActivity());
		super.onDestroy();
	}

	@Override
	public void onEventInUiThread(Event event) {
		// Events of any other type are ignored.
		if (event instanceof FeedbackResultEvent) {
			onFeedbackResult((FeedbackResultEvent) event);
		}

	}

	private void onFeedbackResult(FeedbackResultEvent event) {
		// A canceled result is ignored entirely, so the timeout stays pending and may still report
		// failure.
		if (!event.isCanceled()) {
			if (handler != null) {
				// The timeout is removed before the visibility check, so a result that arrives
				// while hidden still cancels it.
				handler.removeMessages(0);
			}

			if (!isVisible() || getActivity() == null) {
	            return ;
	        }
			progressBar.setVisibility(View.GONE);

			// Success means the JSON field "code" equals 0. Any other code, an empty result, or one
			// without that field, shows the failure toast and re-enables submit so the user can retry.
			if (event != null && !TextUtils.isEmpty(event.getResult())) {
				try {
					JSONObject jsonObject = new JSONObject(event.getResult());
					int rtnCode = jsonObject.getInt("code");

					if (rtnCode == 0) {
						if (isAppFeedback) {
							Toast.makeText(getActivity(),
									getString(R.string.b0b),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),
									getString(R.string.azq),
									Toast.LENGTH_SHORT).show();
						}
						// The activity is cast to FeedBackActivity, so this fragment has to be
						// hosted there for the success path.
						FeedBackActivity feedbackActivity = (FeedBackActivity) getActivity();
						feedbackActivity.onFeedbackSent();
						reportResult(true);
						getActivity().finish();
					} else {
						Toast.makeText(getActivity(),
								getString(R.string.ayj),
								Toast.LENGTH_SHORT).show();
						reportResult(false);
						if (submitButton != null) {
							submitButton.setEnabled(true);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(),
							getString(R.string.ayj),
							Toast.LENGTH_SHORT).show();
					reportResult(false);
					if (submitButton != null) {
						submitButton.setEnabled(true);
					}
				}
			} else {
				Toast.makeText(getActivity(),
						getString(R.string.ayj),
						Toast.LENGTH_SHORT).show();
				reportResult(false);
				if (submitButton != null) {
					submitButton.setEnabled(true);
				}
			}
		}

	}

	private void reportResult(boolean success) {
		// Sends one report with the success flag; both the result handler and the timeout call it.
		new ReportBuilder().setSuccess(success).report();
	}

    /**
     * Only mis-file beans show the reason and type rows; every branch hides the extra row and
     * shows the content field and bottom area.
     */
    private void updateBoxVisibility(FeedBackDataBean newBean) {
		if(newBean.isGameBoost) { // 游戏助手, 用户只需填写补充说明
			misFileReasonLayout.setVisibility(View.GONE);
			misFileTypeLayout.setVisibility(View.GONE);
			extraLayout.setVisibility(View.GONE);
			contentEditText.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);

		} else if(newBean.isMisFile) { // 综合反馈的误报分支
			misFileReasonLayout.setVisibility(View.VISIBLE);
			misFileTypeLayout.setVisibility(View.VISIBLE);
			extraLayout.setVisibility(View.GONE);
			contentEditText.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);

		} else {
			misFileReasonLayout.setVisibility(View.GONE);
			misFileTypeLayout.setVisibility(View.GONE);
			extraLayout.setVisibility(View.GONE);
			contentEditText.setVisibility(View.VISIBLE);
			bottomLayout.setVisibility(View.VISIBLE);
		}
	}

    /**
     * Returns an empty string instead of throwing when the id has no resource, so beans with
     * unusable ids leave blank text and hints.
     */
    final String getStringSafe(int resId) {
		String ret = "";

		try {
			ret = getResources().getString(resId);
		} catch (Exception e) {
		}

		return ret;
	}

	FeedbackAddView.OnFeedbackOperListener feedbackListener = new FeedbackAddView.OnFeedbackOperListener() {

		@Override
		public void onCamera(int id) {
			// Opens an image picker on external media with the attachment id as request code.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"image/*");
			// the view id is the request code, handled in onActivityResult
			startActivityForResult(intent, id);
		}

    };


    /**
     * Writes type, url and name; onCreate reads them back, and onCreateView uses name and url only
     * for TYPE_GENERAL.
     */
    public static FeedbackFragment fillArguments(FeedbackFragment fragment, String appName, String appUrl, int type) {
    	Bundle bundle = new Bundle();
    	bundle.putInt(KEY_TYPE, type);
    	bundle.putString(KEY_URL, appUrl);
    	bundle.putString(KEY_NAME, appName);
    	fragment.setArguments(bundle);
    	return fragment;
    }

    public static FeedbackFragment newInstanceWithNameUrl(String appName, String appUrl, int type) {
    	FeedbackFragment fragment = new FeedbackFragment();
    	return fillArguments(fragment, appName, appUrl, type);
    }

    /**
     * With no arguments, the type defaults to 0 and the full form is shown.
     */
    public static FeedbackFragment newInstance() {
		FeedbackFragment fragment = new FeedbackFragment();
		return fragment;
	}

	public static FeedbackFragment newInstanceForType(int type) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TYPE, type);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The tag is put into the content only for type 10.
	 */
	public static FeedbackFragment newInstanceWithTag(int type, String tag) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TYPE, type);
		bundle.putString(KEY_TAG, tag);
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The paths are read only when the type is 5.
	 */
	public static FeedbackFragment newInstanceWithPaths(int type, String path1, String path2) {
		FeedbackFragment fragment = new FeedbackFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_TYPE, type);
		bundle.putString(KEY_PATH1, path1);
		bundle.putString(KEY_PATH2, path2);
		fragment.setArguments(bundle);
		return fragment;
	}

}
