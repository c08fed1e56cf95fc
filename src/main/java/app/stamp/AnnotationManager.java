/*
 * Converts annotations to and from a JSON array text stored in files, and opens text-annotation
 * windows whose results go back to the activity. On export, annotationToJson copies each
 * annotation's fields into a JSONObject, adds a styleId and hex-encoded image or sound bytes by
 * style, and exportAnnotsToFile writes the text as UTF-8. On import, importAnnotsFromFile reads a
 * file into a string and annotsFromJson rebuilds the annotations. For image stamps it writes the
 * decoded bytes to a file under IAppPDFActivity.signaturePath and keeps that path as the content.
 * The two fields come from the constructor and are never changed.
 */
package app.stamp;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.widget.Toast;

import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.pdfservice.Annotation;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.talrarel.TextAnnotView;
import app.resources.StringResources;

public class AnnotationManager {
	/**
	 * Supplies the context for views, toasts and assets, and receives the save, update and delete
	 * calls from the text windows.
	 */
	private IAppPDFActivity activity;
	/**
	 * Used only to mark the author of annotations created by addTextAnnot.
	 */
	private String authorName;

	public AnnotationManager(IAppPDFActivity activity, String authorName) {
		this.activity = activity;
		this.authorName = authorName;
	}

	// 将字节转换为十六进制字符串
	private String bytesToHex(byte[] bytes) {
		StringBuilder builder = new StringBuilder("");
		// Null or empty input gives null, not an empty string, and annotationToJson stores that
		// result as is.
		if (bytes == null || bytes.length <= 0) {
			return null;
		}
		for (int i = 0; i < bytes.length; i++) {
			// Masking keeps negative bytes in 0 to 255, so byte -1 becomes 255 and then "ff"
			// rather than a sign-extended string.
			int v = bytes[i] & 255;
			String tmp = Integer.toHexString(v);
			// Pads single digits so that every byte takes two characters, e.g. 10 gives "a" and is
			// written as "0a"; hexToBytes depends on this pairing.
			if (tmp.length() < 2) {
				builder.append(0);
			}
			builder.append(tmp);
		}
		return builder.toString();
	}

	// 将字值转换为字节(byte)
	private byte hexDigitValue(char c) {
		String hex = "0123456789ABCDEF";
		// The table is uppercase only, which is why hexToBytes uppercases its input before calling
		// this.
		int result = hex.indexOf(c);
		return (byte) result;
	}

	// JSON字符串转成Annotation列表
	private ArrayList<Annotation> annotsFromJson(String jsonString)
			throws JSONException {
		Log.d("Morgan", " getAnnotsFromJson ");
		ArrayList<Annotation> annots = new ArrayList<Annotation>();
		JSONArray jsonArray = new JSONArray(jsonString);
		Log.d("Morgan", " jsonArray.length() : " + jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject json_annot = (JSONObject) jsonArray.opt(i);
			Annotation annot = new Annotation();
			// Only annotId is optional among the fields read here; each getString on a missing key
			// throws JSONException, and that aborts the whole list.
			if (json_annot.has("annotId")) {
				annot.setAnnotId(json_annot.getString("annotId"));
			}
			annot.setPageNo(json_annot.getString("pageNo"));
			annot.setX(json_annot.getString("X"));
			annot.setY(json_annot.getString("Y"));
			annot.setWidth(json_annot.getString("width"));
			annot.setHeight(json_annot.getString("height"));
			annot.setCreateTime(json_annot.getString("createTime"));
			annot.setAuthorName(json_annot.getString("authorName"));
			annot.setAuthorId(json_annot.getString("authorId"));
			annot.setStyleName(json_annot.has("styleName") ? json_annot
					.getString("styleName") : "");
			annot.setUnType(json_annot.has("unType") ? json_annot
					.getString("unType") : "");

			// 图片章
			if (json_annot.getString("styleName").equals("Stamp")
					|| json_annot.getString("styleName").equals("test")
					|| json_annot.getString("styleName").equals("unknown")) {
				String annotContent = json_annot.getString("annotContent");
				// Content starting with "q" is kept inline; any other content means the picture is
				// carried as hex in annotSignature.
				if (annotContent.startsWith("q")) {
					annot.setAnnoContent(annotContent);
				} else {
					// 获取图片章的字节数据
					byte[] annotSignature = hexToBytes(json_annot
							.getString("annotSignature"));
					// The name is joined straight onto signaturePath with no separator added, so
					// unType is a file name relative to that folder.
					String fileName = IAppPDFActivity.signaturePath
							+ json_annot.getString("unType");
					File file = new File(fileName);
					// Rejects names that resolve outside signaturePath, such as "../x"; the
					// exception ends the import, so importAnnotsFromFile returns null.
					if (!isInsideFolder(IAppPDFActivity.signaturePath, file)) {
						throw new JSONException("invalid unType: "
								+ json_annot.getString("unType"));
					}

					// Creates the folders and an empty file before writing; a failure here is only
					// printed, and writeBytesToFile then tries anyway.
					if (!file.exists()) {
						file.getAbsoluteFile().getParentFile().mkdirs();
						try {
							file.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The annotation keeps the file path, not the bytes; annotationToJson later
					// reads that path back to rebuild annotSignature.
					annot.setAnnoContent(fileName);
					writeBytesToFile(fileName, annotSignature);
				}
			}
			if (json_annot.getString("styleName").equals("Text")) {
				annot.setAnnoContent(json_annot.getString("annotContent"));
			}

			if (json_annot.getString("styleName").equals("Sound")) {
				// Integer.valueOf throws NumberFormatException for non-numeric text; it is not a
				// JSONException, but importAnnotsFromFile's catch still turns it into null.
				annot.setSoundRate(Integer.valueOf(json_annot
						.getString("annotRate")));
				annot.setSoundChannels(Integer.valueOf(json_annot
						.getString("annotChannels")));
				annot.setSoundBitspersample(Integer.valueOf(json_annot
						.getString("annotBitspersample")));
				annot.setSoundData(hexToBytes(json_annot
						.getString("soundData")));
			}

			annots.add(annot);
		}
		return annots;
	}

	// 判断文件是否位于指定目录之下
	private boolean isInsideFolder(String base, File target) {
		try {
			// Canonical paths resolve ".." and symbolic links before comparing; an empty base
			// stands for the current directory.
			String basePath = new File(base.length() == 0 ? "." : base)
					.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// A trailing separator is added only when base was empty or given with one, e.g.
			// "/data/sig/" resolves to "/data/sig" and becomes "/data/sig/", so "/data/sig/a"
			// passes and "/data/sigx" fails.
			if (base.length() == 0 || base.endsWith("/")
					|| base.endsWith(File.separator)) {
				if (!basePath.endsWith(File.separator)) {
					basePath = basePath + File.separator;
				}
			}
			// The length test rejects the base folder itself as a target.
			return targetPath.startsWith(basePath)
					&& targetPath.length() > basePath.length();
		} catch (IOException e) {
			// A path that cannot be resolved counts as outside.
			return false;
		}
	}

	// 文件转换成字节
	private byte[] readFileBytes(File file) {
		// Null input or a read error gives null, which bytesToHex in turn maps to null.
		byte[] data = null;
		if (file != null) {
			try {
				FileInputStream fis = new FileInputStream(file);
				ByteArrayOutputStream byteRead = new ByteArrayOutputStream(4096);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = fis.read(buffer)) != -1) {
					byteRead.write(buffer, 0, len);
				}
				fis.close();
				byteRead.close();
				data = byteRead.toByteArray();
			} catch (IOException ie) {
				ie.printStackTrace();
			}
		}
		return data;
	}

	// 十六进制转换字节
	private byte[] hexToBytes(String s) {
		if (s == null || s.equals("")) {
			return null;
		}
		s = s.toUpperCase();
		// An odd-length string drops its last character, e.g. "ABC" gives one byte.
		int length = s.length() / 2;
		char[] hexChars = s.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			// The first digit is the high nibble: "1F" gives 1 << 4 | 15 = 31.
			d[i] = (byte) (hexDigitValue(hexChars[pos]) << 4 | hexDigitValue(hexChars[pos + 1]));
		}
		return d;
	}

	// 写入字节到文件
	private void writeBytesToFile(String fileName, byte[] data) {
		try {
			// Replaces any existing content; errors, including a null data array, are only
			// printed.
			FileOutputStream fos = new FileOutputStream(fileName);
			fos.write(data);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addTextAnnot(final float posX, final float posY) {
		final Annotation annotation = new Annotation();
		annotation.setAuthorName(this.authorName);
		// The new annotation only has its author set; the delete button is hidden, and the
		// position given here is handed on at save time.
		final TextAnnotView view = new TextAnnotView(this.activity, annotation);
		view.setDeleteBtnGone();
		view.setSaveAnnotListener(new TextAnnotView.SaveAnnotListener() {

			@Override
			public void onAnnotSave(Annotation annotation) {
				activity.doSaveTextAnnot(annotation, posX, posY);
			}

			// Only the annotation overload matters for text annotations; the bitmap overload is
			// used by showTextAnnotWindow.
			@Override
			public void onAnnotSave(Bitmap stampBitmap, String content) {
			}
		});
	}

	public String annotationToJson(List<Annotation> annots) {

		try {
			JSONArray jsonArray = new JSONArray();
			// Each annotation yields one object, in list order, which annotsFromJson reads back in
			// the same order.
			for (int i = 0, len = annots.size(); i < len; i++) {
				Annotation annot = annots.get(i);
				JSONObject jsonObject = new JSONObject();
				String authorId = annot.getAuthorId();
				String authorName = annot.getAuthorName();
				String pageNo = annot.getPageNo();
				String x = annot.getX();
				String y = annot.getY();
				String width = annot.getWidth();
				String height = annot.getHeight();
				String styleName = annot.getStyleName();
				String createTime = annot.getCreateTime();
				String annotContent = annot.getAnnoContent();
				String unType = annot.getUnType();
				// With org.json, a null value removes the key, so null fields are left out of the
				// output.
				jsonObject.put("annotId", annot.getAnnotId());
				jsonObject.put("authorId", authorId);
				jsonObject.put("authorName", authorName);
				jsonObject.put("unType", unType);
				jsonObject.put("styleName", styleName);
				jsonObject.put("pageNo", pageNo);
				jsonObject.put("X", x);
				jsonObject.put("Y", y);
				jsonObject.put("width", width);
				jsonObject.put("height", height);
				jsonObject.put("createTime", createTime);
				jsonObject.put("annotContent", annotContent);
				// "Stamp", "test" and "unknown" export image bytes. Inline "q" content gets an empty
				// signature. Otherwise the file at annotContent is hex-encoded, which gives null if
				// the read fails.
				if (annot.getStyleName().equals("Stamp")
						|| annot.getStyleName().equals("test")
						|| annot.getStyleName().equals("unknown")) {
					// Only "Stamp" gets a styleId; "test" and "unknown" keep their signature but
					// have no styleId.
					if (annot.getStyleName().equals("Stamp")) {
						jsonObject.put("styleId", "12");
					}
					if (annotContent != null) {
						if (annotContent.startsWith("q")) {
							jsonObject.put("annotSignature", "");
						} else {
							File f = new File(annotContent);
							byte[] bytes = readFileBytes(f);
							String hexStr = bytesToHex(bytes);
							jsonObject.put("annotSignature", hexStr);
						}
					}
				}
				if (annot.getStyleName().equals("Text")) {
					jsonObject.put("styleId", "0");
					jsonObject.put("annotSignature", "");
				}
				if (annot.getStyleName().equals("Sound")) {
					jsonObject.put("styleId", "17");
					jsonObject.put("annotSignature", "");
					// Sound parameters are written as strings because annotsFromJson parses them
					// with Integer.valueOf.
					jsonObject.put("annotRate",
							String.valueOf(annot.getSoundRate()));
					jsonObject.put("annotChannels",
							String.valueOf(annot.getSoundChannels()));
					jsonObject.put("annotBitspersample",
							String.valueOf(annot.getSoundBitspersample()));
					jsonObject.put("soundData",
							bytesToHex(annot.getSoundData()));
				}
				jsonArray.put(jsonObject);
			}
			Log.d("Morgan", "array.toString() : " + jsonArray.toString());
			return jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void exportAnnotsToFile(String path, List<Annotation> annots) {
		// If the JSON is null, the call to getBytes throws after the file is already opened and
		// emptied; the error is only printed.
		String json = annotationToJson(annots);
		try {
			FileOutputStream fos = new FileOutputStream(path);
			fos.write(json.getBytes("UTF-8"));
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public ArrayList<Annotation> importAnnotsFromFile(String path) {
		try {
			FileInputStream fis = new FileInputStream(path);
			byte[] buf = new byte[4096];
			ByteArrayOutputStream arrayOutputStream = new ByteArrayOutputStream();
			int readLength;
			while ((readLength = fis.read(buf)) != -1) {
				arrayOutputStream.write(buf, 0, readLength);
			}
			fis.close();
			arrayOutputStream.close();
			// Uses the platform default charset, which on Android is UTF-8 and matches the export.
			String data = new String(arrayOutputStream.toByteArray());
			return annotsFromJson(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 显示文字批注窗口
	 * 
	 * @param annotation
	 *            文字批注
	 */
	public void showTextAnnot(final Annotation annotation) {
		// A different author only triggers a toast; the window still opens and allows editing.
		if (!annotation.getAuthorName().equals(IAppPDFActivity.userName)) {
			Toast.makeText(this.activity,
					StringResources.username_different_edit, Toast.LENGTH_SHORT)
					.show();
		}
		TextAnnotView view = new TextAnnotView(this.activity, annotation);
		view.setSaveAnnotListener(new TextAnnotView.SaveAnnotListener() {

			@Override
			public void onAnnotSave(Annotation mAnnotation) {
				activity.doUpdateTextAnnotation(mAnnotation);
			}

			@Override
			public void onAnnotSave(Bitmap stampBitmap, String content) {
			}

		});
		view.setDeleteAnnotListener(new TextAnnotView.DeleteAnnotListener() {

			@Override
			public void onAnnotDelete() {
				// Deletes the annotation that was passed in, not the edited copy the save callback
				// receives.
				activity.doDeleteTextAnnotation(annotation);
			}
		});
	}

	public void showTextAnnotWindow() {
		// No annotation is passed, so the window is used only to produce a bitmap and text.
		TextAnnotView view = new TextAnnotView(this.activity, null);
		view.setDeleteBtnGone();
		view.setSaveAnnotListener(new TextAnnotView.SaveAnnotListener() {

			@Override
			public void onAnnotSave(Annotation annotation) {
			}

			@Override
			public void onAnnotSave(Bitmap stampBitmap, String text) {
				try {
					Rect padding = new Rect(0, 0, 0, 0);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Decodes the asset at half its width and height.
					opts.inSampleSize = 2;
					InputStream is = activity.getResources().getAssets()
							.open("signature.gif");
					Bitmap signatureBitmap = BitmapFactory.decodeStream(is,
							padding, opts);

					// The drawn bitmap goes on top and the asset sits beside the text underneath;
					// both inputs are recycled inside the splice.
					Bitmap mStampBitmap = StampRenderer.getInstance()
							.getStampBitmap(stampBitmap, signatureBitmap, text);
					activity.openLocateSignature(mStampBitmap, 0f);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
