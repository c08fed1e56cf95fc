package com.almetix.iapppdf.company.imagecontrol;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.almetix.iapppdf.common.settings.AppSettings;
import com.almetix.iapppdf.company.common.AlmetixConstant;
import com.almetix.iapppdf.core.AbstractViewController;
import com.almetix.iapppdf.core.DecodeServiceBase;
import com.almetix.iapppdf.core.EventPool;
import com.almetix.iapppdf.core.Page;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfDocument;
import com.almetix.iapppdf.droids.mupdf.codec.MuPdfPage;
import com.almetix.iapppdf.droids.mupdf.codec.PageText;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfArray;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfBoolean;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfDictionary;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfIndirectReference;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfName;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfNumber;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfObject;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfStream;
import com.almetix.iapppdf.droids.mupdf.codec.cosobject.PdfString;
import com.almetix.iapppdf.ui.viewer.IAppPDFActivity;
import com.almetix.iapppdf.ui.viewer.ViewerActivityController;
import com.almetix.pdfservice.Attachment;
import com.almetix.pdfservice.SignaturePosition;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.bouncycastle.util.encoders.Hex;
import org.json.JSONException;
import org.json.JSONObject;

public class PDFEditManager implements AlmetixConstant {
    
    /**
     * The MuPdfDocument taken from the decode service. Page counts and page objects come from it,
     * and most insert methods check it for null before touching pages; updateState replaces it
     * after the viewer reloads its document.
     */
    private MuPdfDocument document;
    
    /**
     * Decode service of the viewer's document model, kept so that updateState can read its current
     * document again.
     */
    private DecodeServiceBase decodeService;
    
    /**
     * Native handle of the open document, passed to nearly every MuPdfDocument call and used as
     * the outer key of the page caches in IAppPDFActivity. It is static, so constructing another
     * instance changes it for all instances, and updateState does not refresh it.
     */
    public static long documentHandle;
    
    final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    
    /**
     * Activity that owns the synchronization and seal-verification listeners; each listener is
     * checked for null before it is called, so both are optional.
     */
    private IAppPDFActivity activity;
    
    /**
     * Gives access to the document model, the document controller that reset and scroll events are
     * posted to, and the zoom model.
     */
    private ViewerActivityController viewerController;
    
    /**
     * Top edge of the current page box at the current zoom; set only by setActWAndH and zero until
     * that has run.
     */
    private float top;
    
    /**
     * Bottom edge of the current page box at the current zoom; like top, it stays zero until
     * setActWAndH runs.
     */
    private float bottom;
    
    /**
     * Must be called once the viewer holds a loaded document model; the casts assume the decode
     * service is a DecodeServiceBase whose document is a MuPdfDocument, and a ClassCastException
     * is thrown otherwise.
     */
    public PDFEditManager(Intent intent, IAppPDFActivity context, ViewerActivityController ctl) {
        this.activity = context;
        this.viewerController = ctl;
        decodeService = (DecodeServiceBase) viewerController.getDocumentModel().decodeService;
        document = (MuPdfDocument) decodeService.document;
        documentHandle = document.getDocumentHandle();
    }
    
    private static final String emptyBase64Table = "";
    
    /**
     * Table given to KGBase64 by base64, debase64 and hashPageContent, and passed as the algorithm
     * name to MessageDigest.getInstance in computePageId.
     */
    private static final String unusedBase64Table = "";
    
    /**
     * The standard Base64 alphabet with '=' moved to the front. getKeySN, verifyKGSignature and
     * encodeInfoMap all set it on KGBase64, so seal base info is written and read with the same
     * table; getKGBase64 hands it out.
     */
    private static final String base64TableEqualFirst = "" + '=' + "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz"
            + "0123456789" + '+' + '/';
    
    /**
     * The same 64 characters with '=' last; used only to encode the "SignatureKeySN:" text that
     * goes with inserted signatures.
     */
    private static final String base64TableEqualLast = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "abcdefghijklmnopqrstuvwxyz" + "0123456789" + '+' + '/'
            + '=';
    
    // spacing rules used when serialising PDF objects for hashing
    private static final boolean[] firstTokenFlags = { false, true, false };
    
    /**
     * Maps a PdfObject.type() code from 0 to 10 to a column of the two spacing tables below, for
     * example array type 5 to column 6 and name type 4 to column 4; firstTokenFlags, indexed by
     * the absolute mode, says whether the first element of an array may be preceded by a space.
     */
    private static final int[] typeIndexMap = { 0, 0, 1, 3, 4, 6, 7, 8, 5, 0, 9 };
    
    /**
     * Rows are the absolute mode 0 to 2 and columns the mapped type; true lets a space be hashed
     * before an array element of that type when the previous element allowed one. In row 2, the
     * only mode the shown callers pass, strings, names, arrays, dictionaries and streams never get
     * a leading space.
     */
    private static final boolean spaceBeforeTable[][] = { { true, true, true, true, true, true, true, true, true, true },
            { true, true, true, false, false, true, true, true, true, true },
            { true, true, true, false, false, true, false, false, false, true } };
    
    /**
     * Same layout; the entry for the element just hashed decides whether the next one may get a
     * space. Trace in row 2 for an array holding a name then a number: the name comes first, so no
     * space (firstTokenFlags[2] is false); spaceAfterTable[2][4] is true and
     * spaceBeforeTable[2][1] is true, so exactly one space is hashed between them.
     */
    private static final boolean spaceAfterTable[][] = { { true, true, true, true, true, true, true, true, true, true },
            { true, true, true, false, true, true, true, true, true, true },
            { true, true, true, false, true, true, false, false, false, true } };
    
    /**
     * Appends b after a into a new array, used to build the quadpoint list one rectangle at a
     * time. A null a returns b itself without copying, which lets the first call start from null;
     * b must not be null. Example: 8 floats plus 8 floats gives a 16-float array with b at indices
     * 8 to 15.
     */
    private float[] concatFloatArrays(float[] a, float[] b) {
        if (a == null) {
            return b;
        }
        float[] retArray = new float[a.length + b.length];
        for (int i = 0; i < a.length; i++)
            retArray[i] = a[i];
        for (int i = a.length; i < a.length + b.length; i++)
            retArray[i] = b[i - a.length];
        return retArray;
    }
    
    /**
     * Reads a whole file into memory in 4096-byte chunks through a ByteArrayOutputStream. Any
     * exception, including a missing file, is printed and null is returned; the streams are closed
     * in the try and again in finally, and a second close has no effect on these stream types.
     */
    protected static byte[] getByte(String path) {
        FileInputStream in = null;
        ByteArrayOutputStream bos = null;
        byte[] data = null;
        try {
            in = new FileInputStream(path);
            bos = new ByteArrayOutputStream(4096);
            byte[] buffer = new byte[4096];
            int n = 0;
            while ((n = in.read(buffer)) != -1) { // 循环读取字节数据流
                bos.write(buffer, 0, n);
            }
            in.close();
            bos.close();
            
            data = bos.toByteArray();
            // Concatenating the array to a string logs its type and identity hash, not its bytes.
            Log.i("byteArray", data + "");
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close(); // 关闭file输入流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close(); // 关闭bos流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
    
    /**
     * Hands the raw bytes and display name to the native layer as a new attachment; there is no
     * redraw and no error result.
     */
    public void addAttachment(byte[] fileBuffer, String fileName) {
        MuPdfDocument.addAttachment(documentHandle, fileBuffer, fileName);
    }
    
    /**
     * Inserts a blank page through the native layer at the given page number; the viewer is not
     * reset here, so a caller that needs the new page shown must refresh.
     */
    public void addBlankPage(int pageNum) {
        MuPdfDocument.insertBlankPage(documentHandle, pageNum);
    }
    
    /**
     * Builds the annotation info JSON with keys type, author and filename, plus keySN only when it
     * is non-null. org.json drops a key whose value is null, so a null author or filename simply
     * leaves that key out; on JSONException the empty string is returned. parseAnnotInfo2String
     * reads this format back.
     */
    public String annotInfo2Json(String type, String author, String fileName, String keySN) {
        JSONObject json = new JSONObject();
        String str = "";
        try {
            json.put("type", type);
            json.put("author", author);
            json.put("filename", fileName);
            if (keySN != null) {
                json.put("keySN", keySN);
            }
            str = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return str;
    }
    
    /**
     * Encodes bytes with KGBase64 using the same table as debase64, so the two are meant to be
     * used as a pair.
     */
    public String base64(byte[] bytes) {
        KGBase64 decode = new KGBase64();
        decode.setBase64Table(unusedBase64Table);
        return decode.encode(bytes);
    }
    
    /**
     * Decodes with the table base64 uses; it differs from the Android Base64 used by the file
     * helpers below.
     */
    public byte[] debase64(String hash) {
        KGBase64 decode = new KGBase64();
        decode.setBase64Table(unusedBase64Table);
        return decode.decode(hash);
    }
    
    /**
     * Decodes standard Android Base64 text and writes the bytes to path, replacing any existing
     * file. Exceptions from decoding or writing go to the caller; closing the buffered stream also
     * closes the file stream, so the later flush and close on fos do nothing further.
     */
    public void decoderBase64File(String base64Code, String path) throws Exception {
        byte[] buf = Base64.decode(base64Code, Base64.DEFAULT);
        FileOutputStream fos = new FileOutputStream(path);
        BufferedOutputStream bos = new BufferedOutputStream(fos);
        bos.write(buf);
        bos.flush();
        bos.close();
        fos.flush();
        fos.close();
    }
    
    /**
     * Removes every Postil, Stamp and Text annotation in the document, in that order. Unlike
     * deleteAnnotWithSubType it posts no reset event, so the view keeps showing the old marks
     * until something else redraws. Returns 0, or -1 if a native call throws.
     */
    public synchronized int deleteAllSignature() {
        try {
            MuPdfDocument.deleteImage(documentHandle, "Postil");
            MuPdfDocument.deleteImage(documentHandle, "Stamp");
            MuPdfDocument.deleteImage(documentHandle, "Text");
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Deletes the given author's annotations of one subtype; asking for Stamp also deletes that
     * author's Postil annotations first, so both kinds go together. The whole document view is
     * then reset. A null subType throws inside the try and gives -1.
     */
    public int deleteAnnotWithAuthor(String annotSubType, String author) {
        try {
            if (annotSubType.equals("Stamp")) {
                MuPdfDocument.deleteAnnotWithAuthor(documentHandle, "Postil", author);
            }
            MuPdfDocument.deleteAnnotWithAuthor(documentHandle, annotSubType, author);
            EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).process().release();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }
    
    /**
     * Same steps and results as deleteAnnotWithAuthor: Postil removal for Stamp, deletion by
     * author, then a full document reset.
     */
    public int deleteAnnotWithAuthorNew(String annotSubType, String author) {
        try {
            if (annotSubType.equals("Stamp")) {
                MuPdfDocument.deleteAnnotWithAuthor(documentHandle, "Postil", author);
            }
            MuPdfDocument.deleteAnnotWithAuthor(documentHandle, annotSubType, author);
            EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).process().release();
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }
    
    /**
     * Deletes every annotation of the given subtype and then resets and redraws the whole
     * document; 0 on success, -1 on any exception.
     */
    public synchronized int deleteAnnotWithSubType(String subType) {
        try {
            MuPdfDocument.deleteImage(documentHandle, subType);
            EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).process().release();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Removes an attachment at the index the native layer uses; no redraw and no error result.
     */
    public void deleteAttachment(int index) {
        MuPdfDocument.deleteAttachment(documentHandle, index);
    }
    
    /**
     * Deletes one annotation by handle and tells the synchronization listener which id went away.
     * The id is read before the native delete, while the handle still refers to the annotation,
     * and only when a listener exists. No reset event is posted, and 0 is returned even when
     * document is null and nothing was deleted.
     */
    public synchronized int deleteOneSignature(long annotHandle) {
        try {
            Log.d("Kevin", "muPdfDocument:" + document);
            if (document != null) {
                String annotId = null;
                if (activity.synchronizationOptionListener != null) {
                    annotId = getAnnotId(annotHandle);
                }
                Log.d("Kevin", "annotHandle:" + annotHandle);
                MuPdfDocument.deleteOneImage(annotHandle);
                if (activity.synchronizationOptionListener != null) {
                    activity.synchronizationOptionListener.onDeleteAnnot(annotId);
                }
            }
            Log.d("Kevin", "deleteOneImage:" + annotHandle);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Removes a signature by its annotation handle and redraws the whole document; -1 if the
     * native call throws.
     */
    public synchronized int deleteSignature(long annotHandle) {
        try {
            MuPdfDocument.deleteSignature(documentHandle, annotHandle);
            EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).process().release();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Reads the whole file into a buffer sized from File.length with a single read call and
     * encodes it with Android Base64.DEFAULT, which breaks the output into lines. Exceptions go to
     * the caller.
     */
    public String encodeBase64File(String path) throws Exception {
        File file = new File(path);
        FileInputStream inputFile = new FileInputStream(file);
        byte[] buffer = new byte[(int) file.length()];
        inputFile.read(buffer);
        inputFile.close();
        return Base64.encodeToString(buffer, Base64.DEFAULT);
    }
    
    /**
     * Passes the password to the native layer; nothing is saved here, so saveDocument or
     * saveAsDocument must follow for it to reach disk.
     */
    public void encryptionDocument(String password) {
        MuPdfDocument.encryptionDocument(documentHandle, password);
    }
    
    /**
     * Like the other annotation getters below, this is synchronized on this instance so it does
     * not run while another synchronized edit is in progress, and it returns null instead of
     * throwing.
     */
    public synchronized String getAnnotAuthor(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotAuthor(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Contact info string of the annotation, or null if the native call throws.
     */
    public synchronized String getAnnotContactInfo(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotContactInfo(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Text content of the annotation; updateAnnotContent writes the same value.
     */
    public synchronized String getAnnotContent(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotText(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Creation time as the native layer formats it; null on failure.
     */
    public synchronized String getAnnotCreateTime(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotCreateTime(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Hit-tests a 30 by 30 box centred on the point (15 units each way) and picks one annotation
     * by subtype priority. Returns -1 when the page handle is 0, nothing matches a listed subtype,
     * or any call throws, for example on a null subtype.
     */
    public long getAnnotHandle(int pageNum, float x, float y) {
        try {
            long pageHandle = getPageHandle(pageNum);
            if (pageHandle != 0) {
                // The native area query takes the vertical bounds first and the horizontal bounds
                // second.
                long[] annotHandles = MuPdfDocument.getAnnoInArea(pageHandle, y - 15, y + 15, x - 15, x + 15);
                long soundAnnotHandle = 0;
                long otherAnnotHandle = 0;
                long PostilAnnotHandle = 0;
                long stampAnnotHandle = 0;
                long addSealAnnotHandle = 0;
                long vectorAnnotHandle = 0;
                long hightlightAnnotHandle = 0;
                // A Text annotation is returned at once; for the other subtypes the last hit in
                // the array wins within its kind.
                for (int i = 0; i < annotHandles.length; i++) {
                    long annotHandle = annotHandles[i];
                    String annotSubType = MuPdfDocument.getAnnotSubType(annotHandle);
                    Log.v("", "getAnnotHandle::v = " + annotSubType);
                    if (annotSubType.equals("Text")) {
                        return annotHandle;
                    } else if (annotSubType.equals("Sound")) {
                        soundAnnotHandle = annotHandle;
                    } else if (annotSubType.equals("Sign")) {
                        otherAnnotHandle = annotHandle;
                    } else if (annotSubType.equals("Postil")) {
                        PostilAnnotHandle = annotHandle;
                    } else if (annotSubType.equals("Stamp")) {
                        stampAnnotHandle = annotHandle;
                    } else if (annotSubType.equals("GoldGrid:AddSeal")) {
                        addSealAnnotHandle = annotHandle;
                    } else if (annotSubType.equals("Convert2Signature")) {
                        vectorAnnotHandle = annotHandle;
                    } else if (annotSubType.equals("Highlight")) {
                        hightlightAnnotHandle = annotHandle;
                    }
                }
                // Priority after Text: Sound, Sign, Postil, Stamp, the AddSeal subtype,
                // Convert2Signature, Highlight. Example: hits Stamp, Sound, Stamp give the Sound
                // handle; hits Stamp then Postil give the Postil.
                if (soundAnnotHandle != 0) {
                    return soundAnnotHandle;
                } else if (otherAnnotHandle != 0) {
                    return otherAnnotHandle;
                } else if (PostilAnnotHandle != 0) {
                    return PostilAnnotHandle;
                } else if (stampAnnotHandle != 0) {
                    return stampAnnotHandle;
                } else if (addSealAnnotHandle != 0) {
                    return addSealAnnotHandle;
                } else if (vectorAnnotHandle != 0) {
                    return vectorAnnotHandle;
                } else if (hightlightAnnotHandle != 0) {
                    return hightlightAnnotHandle;
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }
    
    /**
     * Asks the native layer for one annotation inside the rectangle; -1 when the page handle is 0
     * or a call throws.
     */
    public long getAnnotHandleByRect(int pageNum, float left, float top, float right, float bottom) {
        try {
            long pageHandle = getPageHandle(pageNum);
            if (pageHandle != 0) {
                return MuPdfDocument.getAnnoByRect(pageHandle, left, top, right, bottom);
            }
        } catch (Exception e) {
        }
        return -1;
    }
    
    /**
     * Like getAnnotHandleByRect but returns every match; null, not an empty array, when the page
     * handle is 0 or a call throws, so callers must check for null.
     */
    public long[] getAnnotHandleListByRect(int pageNum, float left, float top, float right, float bottom) {
        try {
            long pageHandle = getPageHandle(pageNum);
            if (pageHandle != 0) {
                return MuPdfDocument.getAnnotationsByRect(pageHandle, left, top, right, bottom);
            }
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * Annotation id string, used by the delete and update methods to tell the synchronization
     * listener which annotation changed; null on failure.
     */
    public synchronized String getAnnotId(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotId(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Finds the annotation that belongs to a form field on one page; the page handle is taken from
     * the 0-based page number. -1 on failure.
     */
    public synchronized long getAnnotInField(long fieldHandle, int pageNum) {
        try {
            return MuPdfDocument.getAnnotInField(getPageHandle(pageNum), fieldHandle);
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Raw info string of the annotation, such as the JSON built by annotInfo2Json;
     * parseAnnotInfo2String can split it. Null on failure.
     */
    public synchronized String getAnnotInfo(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotInfo(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Modification time as the native layer formats it; null on failure.
     */
    public synchronized String getAnnotModifyTime(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotModifyTime(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Rectangle of the annotation; the insert-in-field methods read it as left, bottom-or-top,
     * right, other edge, taking width as [2]-[0] and height as [3]-[1]. Null on failure.
     */
    public synchronized float[] getAnnotRect(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotRect(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Audio format value stored with a sound annotation; -1 on failure, so -1 cannot be told apart
     * from a stored -1.
     */
    public synchronized int getAnnotSoundBitspersample(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotSoundBitspersample(annotHandle);
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Channel count of a sound annotation, or -1 on failure.
     */
    public synchronized int getAnnotSoundChannels(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotSoundChannels(annotHandle);
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Sound data as a string; getAnnotSoundDataRaw returns the bytes instead.
     */
    public synchronized String getAnnotSoundData(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotSoundData(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Raw sound bytes of the annotation, null on failure.
     */
    public synchronized byte[] getAnnotSoundDataRaw(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotSoundRaw(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Sample rate of a sound annotation, or -1 on failure.
     */
    public synchronized int getAnnotSoundRate(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotSoundRate(annotHandle);
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Subtype such as Text, Stamp or Sign; the hit test and the seal methods switch on this value.
     * Null on failure.
     */
    public synchronized String getAnnotSubType(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotSubType(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Returns the native annotation type, which is a separate value from the subtype returned by
     * getAnnotSubType.
     */
    public synchronized String getAnnotUnType(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotType(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Vector data of the annotation as a string; getAnnotVerctorDataByte returns it as bytes. Null
     * on failure.
     */
    public synchronized String getAnnotVerctorData(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotVerctorData(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Vector data as bytes, or null on failure.
     */
    public synchronized byte[] getAnnotVerctorDataByte(long annotHandle) {
        try {
            return MuPdfDocument.getAnnotVerctorDataByte(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Attachment list straight from the native layer; no exception handling here.
     */
    public List<Attachment> getAttachments() {
        return MuPdfDocument.getAttachments(documentHandle);
    }
    
    /**
     * Returns the value last set by setActWAndH, zero if it has not run.
     */
    public float getBottom() {
        return bottom;
    }
    
    /**
     * 通过checkbox fieldHandle得到checkbox的选中状态
     */
    public synchronized boolean getCheckFieldState(long fieldHandle) {
        // The native layer reports 1 for a checked box; every other value, including error codes,
        // is read as unchecked.
        int state = MuPdfDocument.getCheckFieldState(fieldHandle);
        return state == 1 ? true : false;
    }
    
    /**
     * The cast assumes the native layer returns a String array; anything else throws
     * ClassCastException.
     */
    public synchronized String[] getDataNameArr(long fieldHandle) {
        return (String[]) MuPdfDocument.getDataNameArr(fieldHandle);
    }
    
    /**
     * Current text value of a form field; no exception handling, unlike the annotation getters.
     */
    public synchronized String getFieldContent(long fieldHandle) {
        return MuPdfDocument.getFieldContent(fieldHandle);
    }
    
    /**
     * Format string of the field content, straight from the native layer.
     */
    public synchronized String getFieldContentFormat(long fieldHandle) {
        return MuPdfDocument.getFieldContentFormat(fieldHandle);
    }
    
    /**
     * Content type code of the field, passed through unchanged.
     */
    public synchronized int getFieldContentType(long fieldHandle) {
        return MuPdfDocument.getFieldContentType(fieldHandle);
    }
    
    /**
     * Looks up the form field at a point. The page handle is only used to check that the page
     * loads; the native call itself takes the document handle and page number. -1 when the handle
     * is 0 or a call throws.
     */
    public long getFieldInRect(int pageNum, float x, float y) {
        try {
            long pageHandle = getPageHandle(pageNum);
            if (pageHandle != 0) {
                return MuPdfDocument.getFieldInRect(documentHandle, pageNum, x, y);
            }
        } catch (Exception e) {
        }
        return -1;
    }
    
    /**
     * Field rectangle, or null on failure.
     */
    public synchronized float[] getFieldRect(long fieldHandle) {
        try {
            return MuPdfDocument.getFieldRect(fieldHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Field type code from the native layer, without exception handling.
     */
    public synchronized int getFieldType(long fieldHandle) {
        return MuPdfDocument.getFieldType(fieldHandle);
    }
    
    /**
     * Base64 text, with the KGBase64 table, of the digest computeDocumentDigest builds over all
     * pages; verifyKGSignature looks for this text in a seal's base info.
     */
    public String getHash() throws IOException {
        return base64(computeDocumentDigest());
    }
    
    /**
     * Returns the KeySerial entry stored in a seal annotation's base info, or null for any other
     * subtype, a missing entry or a failure. The base info is decoded with the same table
     * encodeInfoMap uses, read as UTF-16LE and split into key=value lines, which reverses what
     * insertKGSignatureByPos stored.
     */
    public String getKeySN(long annotHandle) {
        String annotSubType = MuPdfDocument.getAnnotSubType(annotHandle);
        if ("GoldGrid:AddSeal".equals(annotSubType)) {
            try {
                KGBase64 base64 = new KGBase64();
                base64.setBase64Table(base64TableEqualFirst);
                byte[] b = MuPdfDocument.getAnnotBaseInfo(annotHandle);
                b = base64.decode(b);
                String keySN = new String(b, "UTF-16LE");
                Map<String, String> infoMap = parseInfoMap(keySN);
                if (infoMap.containsKey("KeySerial")) {
                    keySN = infoMap.get("KeySerial");
                    return keySN;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    
    /**
     * Page size in PDF units, taken from the cache when present. A cache miss loads the page and
     * reads its bounds under the page's monitor, but the result is not stored in the cache; null
     * is returned when document is null, and callers that call width() on it would then throw.
     */
    public RectF getPageBounds(int pageNum) {
        // cached bounds are keyed by the 1-based page number
        if(IAppPDFActivity.docBounds.containsKey(documentHandle)){
            HashMap<Integer, RectF> pageBounds = IAppPDFActivity.docBounds.get(documentHandle);
            if(pageBounds.containsKey(pageNum + 1)){
                Log.d("Kevin", "getPageBounds pageBounds exists");
                return IAppPDFActivity.docBounds.get(documentHandle).get(pageNum + 1);
            }
        }
        RectF bounds =null;
        if (document != null) {
            MuPdfPage pageObject = (MuPdfPage) document.getPage(pageNum);
            synchronized (pageObject) {
                bounds = pageObject.getBounds();
            }
        }
        return bounds;
    }
    
    /**
     * Native page handle for a 0-based page number. A cache miss reads it from the page object
     * under its monitor without storing it. Returns 0 when document is null, which is why callers
     * test for 0 before using it.
     */
    public long getPageHandle(int pagenumber) {
        // cached handles are keyed by the 1-based page number
        if(IAppPDFActivity.docHandles.containsKey(documentHandle)){
            HashMap<Integer, Long> docHandle = IAppPDFActivity.docHandles.get(documentHandle);
            if(docHandle.containsKey(pagenumber + 1)){
                Log.d("Kevin", "getPageHandle pageHandle exists");
                return IAppPDFActivity.docHandles.get(documentHandle).get(pagenumber + 1);
            }
        }
        long pageHandle =  0;
        if (document != null) {
            MuPdfPage pageObject = (MuPdfPage) document.getPage(pagenumber);

            synchronized (pageObject) {
                pageHandle = pageObject.getPageHandle();
            }
        }
        return pageHandle;
    }
    
    /**
     * Page rotation in degrees, from the cache or the page object; -1 when document is null. The
     * coordinate mapping in the insert methods handles only 0, 90, 180 and 270, and any other
     * value skips the listener call.
     */
    public int getPageRotate(int pageNum) {
        // cached rotations are keyed by the 1-based page number
        if(IAppPDFActivity.docRatotes.containsKey(documentHandle)){
            HashMap<Integer, Integer> pageRotates = IAppPDFActivity.docRatotes.get(documentHandle);
            if(pageRotates.containsKey(pageNum + 1)){
                Log.d("Kevin", "getPageRotate pageRatote exists");
                return IAppPDFActivity.docRatotes.get(documentHandle).get(pageNum + 1);
            }
        }
        int pageRatote = -1;
        if(document != null){
            MuPdfPage pageObject = (MuPdfPage) document.getPage(pageNum);

            synchronized (pageObject) {
                pageRatote = pageObject.getRatote();
            }
        }
        return pageRatote;
    }
    
    /**
     * Native sign flag for the whole document, passed through unchanged.
     */
    public boolean getSignFlag(){
        return MuPdfDocument.getSignFlag(documentHandle);
    }
    
    /**
     * Byte range of a signature, or null when the native call throws.
     */
    public synchronized int[] getSignatureByteRange(long annotHandle) {
        try {
            return MuPdfDocument.getSignatureByteRange(annotHandle);
        } catch (Exception e) {
        }
        return null;
    }
    
    /**
     * Signature content bytes, or null on failure.
     */
    public synchronized byte[] getSignatureContent(long annotHandle) {
        try {
            return MuPdfDocument.getSignatureContent(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Handles of signature fields on a page, or null on failure.
     */
    public synchronized long[] getSignatureFieldInPage(int pageNum) {
        try {
            return MuPdfDocument.getSignatureFieldInPage(documentHandle, pageNum);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Returns the native result for the signature at a point, or a two-element array of -1 when
     * the page handle is 0 or a call throws, so callers always get an array.
     */
    public long[] getSignatureInRect(int pageNum, float x, float y) {
        long[] annotHandles = {-1, -1};
        try {
            long pageHandle = getPageHandle(pageNum);
            if (pageHandle != 0) {
                return MuPdfDocument.getSignatureInRect(documentHandle, pageNum, x, y);
            }
        } catch (Exception e) {
        }
        return annotHandles;
    }
    
    public synchronized String getSignatureSubfilter(long annotHandle) {
        try {
            return MuPdfDocument.getSignatureSubfilter(annotHandle);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Returns the value last set by setActWAndH, zero if it has not run.
     */
    public float getTop() {
        return top;
    }
    
    /**
     * Posts a scroll event to the document controller and processes it at once.
     */
    public void gotoPage(int pageNum) {
        EventPool.newEventScrollTo((AbstractViewController) viewerController.getDocumentController(), pageNum).process().release();
    }
    
    /**
     * 判断表单中是否有与fieldName同名的表单，可以判断某个表单是否存在
     */
    public long hasField(String fieldName) {
        // Checks every page for a field with this name and returns 0 as soon as any page reports
        // 0; otherwise the value from the last page, or 1 for a document with no pages. Example:
        // three pages reporting 5, 0 and 7 give 0 after the second page.
        long fieldHandle = 1;
        int pageCount = document.getPageCount();
        for(int i = 0; i<pageCount;i++){
            fieldHandle = MuPdfDocument.hasField(getPageHandle(i), fieldName);
            Log.d("Kevin", "hasField:" + fieldHandle);
            if(fieldHandle == 0)
                return fieldHandle;
        }
        return fieldHandle;
    }
    
    /**
     * Single native lookup over the whole document; existFieldInDocument treats the results 1 and
     * -1 as not found.
     */
    public long hasFieldInDocument(String fieldName) {
        long fieldHandle = MuPdfDocument.hasFieldInDocument(documentHandle, fieldName);
        Log.d("Kevin", "hasField:" + fieldHandle);
        return fieldHandle;
    }
    
    /**
     * Adds a Text annotation at a PDF point on a 0-based page, reports it to the listener in
     * rotated page coordinates, then redraws only that page. Returns 0, or -1 when document is
     * null, the page handle is 0 or a call throws.
     */
    public int insertAnnotByPos(String userName, String Text, int pageNum, float pdfX, float pdfY, String signImageName) {
        String annotInfo = annotInfo2Json("Text", userName, "", null);
        try {
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    Log.d("iAppPDF.so", "insertAnnotByPos");
                    // wait until no progress operation is running
                    while (IAppPDFActivity.progressBarStatus != 0) {

                    }
                    String annotId = MuPdfDocument.insertAnnotByPos(documentHandle, pageNum, pageHandle, pdfX, pdfY, Text,
                            userName, signImageName, annotInfo, null, null);
                    Log.d("iAppPDF.so", "insertAnnotByPos1");
                    if (activity.synchronizationOptionListener != null) {
                        RectF bounds = getPageBounds(pageNum);
                        int pageWidth = (int) bounds.width();
                        int pageHeight = (int) bounds.height();
                        int rotate = getPageRotate(pageNum);
                        // Maps the point with offsets 10 and 9 and the page size. Example at
                        // rotation 0 on an 842-high page: point (100, 200) is reported as (90,
                        // 633), that is 842 minus 9 minus 200.
                        switch (rotate) {
                        case 90:
                            activity.synchronizationOptionListener.onInsertTextAnnot(pageNum, annotId, pdfY
                                    - 9, pdfX - 10, Text, userName, annotInfo);
                            break;
                        case 270:
                            activity.synchronizationOptionListener.onInsertTextAnnot(pageNum, annotId, pageWidth
                                    - pdfY - 10, pageHeight - 9 - pdfX, Text, userName, annotInfo);
                            break;
                        case 180:
                            activity.synchronizationOptionListener.onInsertTextAnnot(pageNum, annotId, pageWidth
                                    - pdfX - 10, pdfY - 9, Text, userName, annotInfo);
                            break;
                        case 0:
                            activity.synchronizationOptionListener.onInsertTextAnnot(pageNum, annotId, pdfX
                                    - 10, pageHeight - 9 - pdfY, Text, userName, annotInfo);
                            break;
                        }
                    }
                    // Redrawing only the edited page keeps the other pages as they were.
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    Log.d("iAppPDF.so", "insertAnnotByPos2");
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Batch variant of insertAnnotByPos: also passes uuid and zt to the native call, but skips the
     * listener and the redraw. The page count check dereferences document before its null check,
     * so a null document throws and gives -1; a negative page number passes the check.
     */
    public int insertAnnotByPosBat(String userName, String annotContent, int pageNum, float pdfX, float pdfY, String uuid,
            String signImageName, String zt) {
        String annotInfo = annotInfo2Json("Text", userName, "", null);
        try {
            if (pageNum <= document.getPageCount()-1) {
                // Encodes with the platform default charset and decodes as UTF-8; Android's
                // default charset is UTF-8, so the text normally comes back unchanged.
                annotContent = new String(annotContent.getBytes(),"UTF-8");
                if (document != null) {
                    long pageHandle = getPageHandle(pageNum);
                    if (pageHandle != 0) {
                        MuPdfDocument.insertAnnotByPos(documentHandle, pageNum, pageHandle, pdfX, pdfY, annotContent,
                                userName, signImageName, annotInfo, uuid, zt);
                        return 0;
                    }
                }
            } 
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Fills each signature field with this name on one page with an image; pageNum is 1-based
     * here, unlike most methods. A plain image gets the Sign type; with isVectorSign the image
     * goes through insertImageToSignature with the Convert2Signature type. No redraw is posted.
     */
    public int insertImageByFieldInPage(String imagePath, String pdfFieldname, boolean isVectorSign, int pageNum) {
        try {
            File imageFile = new File(imagePath);
            String annotInfo = null;
            if (!isVectorSign)
                annotInfo = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);
            else
                annotInfo = annotInfo2Json("Convert2Signature", IAppPDFActivity.userName, imageFile.getName(), null);
            // Converts the 1-based page number to the 0-based one getPageHandle expects.
            long pageHandle = getPageHandle(pageNum-1);
            long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, pdfFieldname);
            Log.d("Kevin", "annotHandles:" + annotHandles.length);
            for (int i = 0; i < annotHandles.length; i++) {
                float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[i]);
                Log.d("Kevin", "annotRect:" + annotRect.toString());
                // The image takes the whole field rectangle. Example: rectangle (100, 200, 250,
                // 260) gives position (100, 200) and size 150 by 60.
                if (!isVectorSign)
                    MuPdfDocument.insertImageByPos(documentHandle, pageNum - 1, pageHandle, annotRect[0], annotRect[1],
                            annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], imagePath, imageFile.getName(),
                            IAppPDFActivity.userName, annotInfo, null, null);
                else{
                    MuPdfDocument.insertImageToSignature(documentHandle, pageNum - 1, pageHandle, annotRect[0], annotRect[1],
                            annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], imagePath, "Convert2Signature",
                            imageFile.getName(), IAppPDFActivity.userName, annotInfo);
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Adds a Stamp image annotation at a PDF position and size, reports it to the listener in
     * rotated page coordinates, then redraws the page. Returns 0, or -1 when document is null, the
     * page handle is 0 or a call throws.
     */
    public int insertImageByPos(String signImagePath, int pageNum, float x, float y, float width, float height, String userName) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = annotInfo2Json("Stamp", userName, imageFile.getName(), null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    String annotId = MuPdfDocument.insertImageByPos(documentHandle, pageNum, pageHandle, x, y, width, height,
                            signImagePath, imageFile.getName(), userName, annotInfo, null, null);
                    if (activity.synchronizationOptionListener != null) {
                        RectF bounds = getPageBounds(pageNum);
                        int pageWidth = (int) bounds.width();
                        int pageHeight = (int) bounds.height();
                        int rotate = getPageRotate(pageNum);
                        // For rotation 0 the y origin is flipped against the page height. Example:
                        // page height 842, y 100, height 50 gives 692. For 90 the x/y pair and the
                        // width/height pair are swapped.
                        switch (rotate) {
                        case 90:
                            activity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNum, annotId, y, x, height,
                                    width, signImagePath, imageFile.getName(), userName, annotInfo);
                            break;
                        case 270:
                            activity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNum, annotId, pageWidth - y
                                    - height, pageHeight - x - width, height, width, signImagePath, imageFile.getName(), userName,
                                    annotInfo);
                            break;
                        case 180:
                            activity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNum, annotId, pageWidth - x
                                    - width, y, width, height, signImagePath, imageFile.getName(), userName, annotInfo);
                            break;
                        case 0:
                            activity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNum, annotId, x, pageHeight
                                    - height - y, width, height, signImagePath, imageFile.getName(), userName, annotInfo);
                            break;
                        }
                    }
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Batch variant: Stamp type, uuid and zt passed on, no listener and no redraw. A null document
     * throws at the page count check and gives -1.
     */
    public int insertImageByPosBat(String signImagePath, int pageNum, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            String userName, String uuid, String zt) {
        try {
            if(pageNum <= document.getPageCount() - 1){
                File imageFile = new File(signImagePath);
                String annotInfo = annotInfo2Json("Stamp", userName, imageFile.getName(), null);
                if (document != null) {
                    long pageHandle = getPageHandle(pageNum);
                    if (pageHandle != 0) {
                        MuPdfDocument.insertImageByPos(documentHandle, pageNum, pageHandle, pdfX, pdfY, pdfWidth, pdfHeight,
                                signImagePath, imageFile.getName(), userName, annotInfo, uuid, zt);
                        return 0;
                    }
                }
            } 
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Batch variant of the PNG insert: angle, angle1, image bytes, selector id and uuid go to the
     * native call, which receives the bytes alongside the path. No listener and no redraw.
     */
    public int insertImageByPosBatWithPNG(String signImagePath, int pageNum, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            int angle, int angle1,String userName, String uuid, byte[] imgData, int selectorid) {
        try {
            if(pageNum <= document.getPageCount() - 1){
                File imageFile = new File(signImagePath);
                String annotInfo = annotInfo2Json("Stamp", userName, imageFile.getName(), null);
                if (document != null) {
                    long pageHandle = getPageHandle(pageNum);
                    if (pageHandle != 0) {
                        MuPdfDocument.insertImageByPosWithPNG(documentHandle, pageNum, pageHandle, pdfX, pdfY, pdfWidth, pdfHeight,
                                angle, angle1, signImagePath, imageFile.getName(), userName, annotInfo, imgData, selectorid, uuid);
                        return 0;
                    }
                }
            } 
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Same as insertImageByPosBatWithPNG but with no page range check and a null uuid; no listener
     * and no redraw.
     */
    public int insertImageByPosWithPNG(String signImagePath, int pageNum, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            int angle, int angle1,String userName, byte[] imgData, int selectorid) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = annotInfo2Json("Stamp", userName, imageFile.getName(), null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertImageByPosWithPNG(documentHandle, pageNum, pageHandle, pdfX, pdfY, pdfWidth, pdfHeight,
                            angle, angle1, signImagePath, imageFile.getName(), userName, annotInfo, imgData, selectorid, null);
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Adds an image of any annotation type except Convert2Signature, which is silently ignored,
     * then redraws the page. There is no result code, and exceptions reach the caller.
     */
    public void insertImageByPosWithType(int pageNum, File imageFile, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            String type) {
        String annotInfo = annotInfo2Json(type, IAppPDFActivity.userName, imageFile.getName(), null);
        if (!type.equals("Convert2Signature")) {
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertImageByPos(documentHandle, pageNum, pageHandle, pdfX, pdfY, pdfWidth, pdfHeight,
                            imageFile.getAbsolutePath(), imageFile.getName(), IAppPDFActivity.userName, annotInfo, null, null);
                    refreshPage(pageNum);
                }
            }
        }
    }
    
    /**
     * Inserts a Stamp image like insertImageByPos but without a listener call or result code.
     */
    public void insertImageBySocket(Context context, String signImagePath, int pageNum, float x, float y, float width, float height,
            String userName) {
        File imageFile = new File(signImagePath);
        String annotInfo = annotInfo2Json("Stamp", userName, imageFile.getName(), null);
        if (document != null) {
            long pageHandle = getPageHandle(pageNum);
            if (pageHandle != 0) {
                MuPdfDocument.insertImageByPos(documentHandle, pageNum, pageHandle, x, y, width, height, signImagePath,
                        imageFile.getName(), userName, annotInfo, null, null);
            }
            // The page is reset whenever document is non-null, even when the page handle was 0 and
            // nothing was inserted.
            EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
        }
    }
    
    /**
     * Centres one image on each matching signature field on every page. The image size is its
     * pixel size times spacingMultiple. Returns 0 even when no field matched, and -1 on any
     * exception.
     */
    public synchronized int insertImageInField(String signImagePath, String pdfFieldname, float spacingMultiple) {
        try {
            File imageFile = new File(signImagePath);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Decodes only the bounds, which fills outWidth and outHeight without loading the
            // pixels.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(signImagePath, opt);
            opt.inJustDecodeBounds = false;
            float pdfWidth = opt.outWidth * spacingMultiple;
            float pdfHeight = opt.outHeight * spacingMultiple;
            String annotInfo = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);
            int pageNum = document.getPageCount();
            for (int i = 0; i < pageNum; i++) {
                long pageHandle = getPageHandle(i);
                if (pageHandle != 0) {
                    long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, pdfFieldname);
                    for (int j = 0; j < annotHandles.length; j++) {
                        float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                        Log.d("Kevin", "annotRect:" + annotRect.toString());
                        // Centre minus half the size, clamped at 0. Example: a 200 by 100 pixel
                        // image with multiplier 0.5 is 100 by 50; field (300, 400, 500, 480) has
                        // centre (400, 440), giving position (350, 415). A centre x of 30 with
                        // width 100 gives x = 0.
                        float x = (annotRect[2] + annotRect[0]) / 2;
                        float y = (annotRect[3] + annotRect[1]) / 2;
                        if (pdfWidth / 2 <= x)
                            x = x - pdfWidth / 2;
                        else
                            x = 0;
                        if (pdfHeight / 2 <= y)
                            y = y - pdfHeight / 2;
                        else
                            y = 0;
                        MuPdfDocument.insertImageByPos(documentHandle, i, pageHandle, x, y, pdfWidth, pdfHeight, signImagePath,
                                imageFile.getName(), IAppPDFActivity.userName, annotInfo, null, null);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Places an image centred on every occurrence of keyword on every page, using the same
     * centring and clamping as insertImageInField, then redraws the whole document once.
     */
    public synchronized int insertImageInText(String signImagePath, String keyword, float width, float height) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);
            int pageCount = document.getPageCount();
            for (int pageNumber = 0; pageNumber < pageCount; pageNumber++) {
                MuPdfPage pageObject = (MuPdfPage) document.getPage(pageNumber);
                // The page monitor is held across the text search and the inserts, so other code
                // that locks the page waits until the page is done.
                synchronized (pageObject) {
                    long pageHandle = pageObject.getPageHandle();
                    List<RectF> rects = pageObject.searchText1(keyword);
                    Log.d("Kevin", "textRectF:" + rects.size());
                    for (int i = 0; i < rects.size(); i++) {
                        float x = (rects.get(i).left + rects.get(i).right) / 2;
                        float y = (rects.get(i).top + rects.get(i).bottom) / 2;
                        if (width / 2 <= x)
                            x = x - width / 2;
                        else
                            x = 0;
                        if (height / 2 <= y)
                            y = y - height / 2;
                        else
                            y = 0;
                        MuPdfDocument.insertImageByPos(documentHandle, pageNumber, pageHandle, x, y, width, height, signImagePath,
                                imageFile.getName(), IAppPDFActivity.userName, annotInfo, null, null);
                    }
                }
            }
            EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).process().release();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Adds an image through the native signature-image call with the Convert2Signature type, then
     * redraws the page; -1 when document is null, the page handle is 0 or a call throws.
     */
    public int insertImageToSignature(String signImagePath, int pageNum, float pdfX, float pdfY, float width, float height,
            String userName) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = annotInfo2Json("Convert2Signature", userName, imageFile.getName(), null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertImageToSignature(documentHandle, pageNum, pageHandle, pdfX, pdfY, width, height,
                            signImagePath, "Convert2Signature", imageFile.getName(), userName, annotInfo);
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Adds a seal annotation whose base info is the map encoded by encodeInfoMap; getKeySN and
     * verifyKGSignature later decode it. A null map throws inside the try and gives -1. The page
     * is redrawn on success.
     */
    public int insertKGSignatureByPos(String sealImagePath, int pageNum, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            String userName, Map<String, String> baseInfo, String uuid, String zt) {
        try {
            File imageFile = new File(sealImagePath);
            String baseInfoStr = encodeInfoMap(baseInfo);
            String annotInfo = annotInfo2Json("GoldGrid:AddSeal", userName, imageFile.getName(), null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertKGSignatureByPos(documentHandle, pageNum, pageHandle, pdfX, pdfY, pdfWidth, pdfHeight,
                            sealImagePath, imageFile.getName(), userName, annotInfo, baseInfoStr, uuid, zt);
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Adds a Line annotation between two PDF points and redraws the page; -1 when the page cannot
     * be loaded or a call throws.
     */
    public int insertLineByPos(int pageNum, float pdfX, float pdfY, float toPdfX, float toPdfY, String userName) {
        try {
            String annotInfo = annotInfo2Json("Line", userName, "", null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertLineByPos(documentHandle, pageNum, pageHandle, pdfX, pdfY, toPdfX, toPdfY, userName,
                            annotInfo, null);
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Same flow as insertImageByPos, including the listener mapping and the redraw, but through
     * the native PNG insert.
     */
    public int insertPNGImageByPos(String signImagePath, int pageNum, float x, float y, float width, float height, String userName) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = annotInfo2Json("Stamp", userName, imageFile.getName(), null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    String annotId = MuPdfDocument.insertPNGImageByPos(documentHandle, pageNum, pageHandle, x, y, width, height,
                            signImagePath, imageFile.getName(), userName, annotInfo, null, null);
                    if (activity.synchronizationOptionListener != null) {
                        RectF bounds = getPageBounds(pageNum);
                        int pageWidth = (int) bounds.width();
                        int pageHeight = (int) bounds.height();
                        int rotate = getPageRotate(pageNum);
                        switch (rotate) {
                        case 90:
                            activity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNum, annotId, y, x, height,
                                    width, signImagePath, imageFile.getName(), userName, annotInfo);
                            break;
                        case 270:
                            activity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNum, annotId, pageWidth - y
                                    - height, pageHeight - x - width, height, width, signImagePath, imageFile.getName(), userName,
                                    annotInfo);
                            break;
                        case 180:
                            activity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNum, annotId, pageWidth - x
                                    - width, y, width, height, signImagePath, imageFile.getName(), userName, annotInfo);
                            break;
                        case 0:
                            activity.synchronizationOptionListener.onInsertHandwriteAnnot(pageNum, annotId, x, pageHeight
                                    - height - y, width, height, signImagePath, imageFile.getName(), userName, annotInfo);
                            break;
                        }
                    }
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Builds one highlight over the given text rectangles: each rectangle becomes 8 quadpoint
     * values adjusted for rotation, all joined into one array, coloured with the selection colour
     * from the settings. An empty list leaves the array null; a rotation other than 0, 90, 180 or
     * 270 leaves that rectangle's values at zero.
     */
    public int insertQuadpoints(int pageNum, String userName, List<PageText> pageTexts) {
        try {
            String annotInfo = annotInfo2Json("Highlight", userName, "", null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    int pageRorate = getPageRotate(pageNum);
                    float width = getPageBounds(pageNum).width();
                    float height = getPageBounds(pageNum).height();
                    float[] quadpoints = null;
                    for (int i = 0; i < pageTexts.size(); i++) {
                        float left = pageTexts.get(i).getLeft();
                        float right = pageTexts.get(i).getRight();
                        float top = pageTexts.get(i).getTop();
                        float bottom = pageTexts.get(i).getBottom();
                        float[] quadpoint = new float[8];
                        // At 90 degrees the text top and bottom become x values and left and right
                        // become y values, with no flip.
                        if (pageRorate == 90) {
                            quadpoint[0] = top;
                            quadpoint[1] = left;
                            quadpoint[2] = top;
                            quadpoint[3] = right;
                            quadpoint[4] = bottom;
                            quadpoint[5] = left;
                            quadpoint[6] = bottom;
                            quadpoint[7] = right;
                        } else if (pageRorate == 180) {
                            quadpoint[0] = width - left;
                            quadpoint[1] = top;
                            quadpoint[2] = width - right;
                            quadpoint[3] = top;
                            quadpoint[4] = width - left;
                            quadpoint[5] = bottom;
                            quadpoint[6] = width - right;
                            quadpoint[7] = bottom;
                        } else if (pageRorate == 270) {
                            quadpoint[0] = height - top;
                            quadpoint[1] = width - left;
                            quadpoint[2] = height - top;
                            quadpoint[3] = width - right;
                            quadpoint[4] = height - bottom;
                            quadpoint[5] = width - left;
                            quadpoint[6] = height - bottom;
                            quadpoint[7] = width - right;
                        } else if (pageRorate == 0) {
                            top = pageTexts.get(i).getTop();
                            bottom = pageTexts.get(i).getBottom();
                            quadpoint[0] = pageTexts.get(i).getLeft();
                            quadpoint[1] = height - pageTexts.get(i).getTop();
                            quadpoint[2] = pageTexts.get(i).getRight();
                            quadpoint[3] = height - pageTexts.get(i).getTop();
                            quadpoint[4] = pageTexts.get(i).getLeft();
                            quadpoint[5] = height - pageTexts.get(i).getBottom();
                            quadpoint[6] = pageTexts.get(i).getRight();
                            quadpoint[7] = height - pageTexts.get(i).getBottom();
                        }
                        // Adds this rectangle's 8 values to the end; the first call starts the
                        // array because quadpoints is null.
                        quadpoints = concatFloatArrays(quadpoints, quadpoint);
                    }
                    // Colour channels are scaled from 0-255 to 0-1. Example: orange 0xFFFF8000
                    // gives red 1.0, green about 0.502, blue 0.
                    int highlightColor = AppSettings.current().getSelectTextColor();
                    float red = Color.red(highlightColor) / 255f;
                    float green = Color.green(highlightColor) / 255f;
                    float blue = Color.blue(highlightColor) / 255f;
                    MuPdfDocument.insertQuadpoints(documentHandle, pageNum, pageHandle, userName, annotInfo, null, null,
                            quadpoints, red, green, blue);
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Adds a Square annotation spanning the two PDF points and redraws the page.
     */
    public int insertRectByPos(int pageNum, float pdfX, float pdfY, float toPdfX, float toPdfY, String userName) {
        try {
            String annotInfo = annotInfo2Json("Square", userName, "", null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertRectByPos(documentHandle, pageNum, pageHandle, pdfX, pdfY, toPdfX, toPdfY, userName,
                            annotInfo, null);
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Delegates to the field-name variant of insertSignatureSM2 with an empty uuid and userName in
     * the zt slot, so the user name becomes the keySN in the info and in the SignatureKeySN text.
     */
    public int insertSignature(String signImagePath, String fieldStr, String dateStr, String location, byte[] signatureData,
            int hashAlg, String userName) {
        return insertSignatureSM2(signImagePath, fieldStr, dateStr, location, signatureData, hashAlg, "", userName);
    }
    
    /**
     * Inserts a signature at a fixed position and size on one page with the Widget type and zt as
     * keySN. Returns 0 even when document is null or the page handle is 0; -1 only when something
     * throws. No redraw is posted.
     */
    public int insertSignatureSM2(String signImagePath, int pageNum, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            String dateStr, String location, byte[] signatureData, int hashAlg, String uuid, String zt) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = annotInfo2Json("Widget", IAppPDFActivity.userName, imageFile.getName(), zt);
            KGBase64 base64 = new KGBase64();
            base64.setBase64Table(base64TableEqualLast);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    // The last argument is "SignatureKeySN:" plus zt plus ";" as UTF-8, encoded
                    // with the '='-last table; for zt 123 the text encoded is SignatureKeySN:123;.
                    MuPdfDocument.insertSignature(documentHandle, pageNum, pageHandle, pdfX, pdfY, pdfWidth, pdfHeight,
                            signImagePath, imageFile.getName(), IAppPDFActivity.userName, annotInfo, dateStr, location,
                            signatureData, hashAlg, uuid, base64.encode("SignatureKeySN:" + zt + ";", "UTF-8"));
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Adds a Sound annotation from raw samples and their format values; only the file's name, not
     * its path, is stored. The page is redrawn on success.
     */
    public int insertSoundByPosNew(String soundFile, int pageNum, float pdfX, float pdfY, String userName, byte[] sound,
            int samplerate, int channels, int bitspersample) {
        try {
            File imageFile = new File(soundFile);
            String annotInfo = annotInfo2Json("Sound", userName, imageFile.getName(), null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertSoundByPosNew(documentHandle, pageNum, pageHandle, pdfX, pdfY, imageFile.getName(),
                            userName, sound, samplerate, channels, bitspersample, annotInfo, null);
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Like insertSoundByPosNew but stores the whole soundPath as the name and passes uuid on.
     */
    public int insertSoundByPosNewBat(String soundPath, int pageNum, float pdfX, float pdfY, String userName, byte[] sound,
            int samplerate, int channels, int bitspersample, String uuid) {
        try {
            String annotInfo = annotInfo2Json("Sound", userName, soundPath, null);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertSoundByPosNew(documentHandle, pageNum, pageHandle, pdfX, pdfY, soundPath,
                            userName, sound, samplerate, channels, bitspersample, annotInfo, uuid);
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Places vector data filling each signature field whose name is keyword, on every page, with
     * the Sign type and an empty uuid. Returns 0 even when nothing matched; no redraw.
     */
    public int insertVector(String keyword, String vectorData) {
        try {
            int pageCount = document.getPageCount();
            for(int i = 0; i < pageCount; i++){
                long pageHandle = getPageHandle(i);
                if (pageHandle != 0) {
                    long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, keyword);
                    Log.d("Kevin", "annotHandles:" + annotHandles.length);
                    for (int j = 0; j < annotHandles.length; j++) {
                        float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                        Log.d("Kevin", "annotRect:" + annotRect.toString());
                        String annotInfo = annotInfo2Json("Sign", IAppPDFActivity.userName, "", null);
                        MuPdfDocument.insertVectorByPos(documentHandle, i, pageHandle, annotRect[0], annotRect[1], annotRect[2]
                                - annotRect[0], annotRect[3] - annotRect[1], IAppPDFActivity.userName, vectorData, "", annotInfo, null,
                                IAppPDFActivity.isSaveVector, null);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Adds vector data as a Stamp annotation, waits for any running progress operation first, and
     * reports it to the listener in rotated coordinates. zt is passed in the slot where
     * insertVectorByPosBat passes uuid. No redraw is posted here.
     */
    public int insertVectorByPos(String vectorData, int pageNum, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            String userName, String zt) {
        String annotInfo = annotInfo2Json("Stamp", userName, "", null);
        try {
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    Log.d("Kevin", "documentHandle : " + documentHandle + " , " + pageNum);
                    // wait until no progress operation is running
                    while (IAppPDFActivity.progressBarStatus != 0) {

                    }
                    Log.d("Kevin", "IAppPDFActivity.progressBarStatus : " + IAppPDFActivity.progressBarStatus);
                    Log.d("Kevin", "insertVectorByPos author = " + userName + ", line = " + vectorData + ", annotInfo = "
                            + annotInfo);
                    String annotId = MuPdfDocument.insertVectorByPos(documentHandle, pageNum, pageHandle, pdfX,
                            pdfY, pdfWidth, pdfHeight, userName, vectorData, zt, annotInfo, null, IAppPDFActivity.isSaveVector, null);
                    if (activity.synchronizationOptionListener != null) {
                        RectF bounds = getPageBounds(pageNum);
                        int pageWidth = (int) bounds.width();
                        int pageHeight = (int) bounds.height();
                        int rotate = getPageRotate(pageNum);
                        // Same mapping as the image inserts. Example at rotation 180 on a 595-wide
                        // page: x 100 with width 50 is reported as 445.
                        switch (rotate) {
                        case 90:
                            activity.synchronizationOptionListener.onInsertVectorAnnot(pageNum, annotId, pdfY,
                                    pdfX, pdfHeight, pdfWidth, userName, vectorData, annotInfo, IAppPDFActivity.isSaveVector);
                            break;
                        case 270:
                            activity.synchronizationOptionListener.onInsertVectorAnnot(pageNum, annotId, pageWidth
                                    - pdfY - pdfHeight, pageHeight - pdfX - pdfWidth, pdfHeight, pdfWidth, userName,
                                    vectorData, annotInfo, IAppPDFActivity.isSaveVector);
                            break;
                        case 180:
                            activity.synchronizationOptionListener.onInsertVectorAnnot(pageNum, annotId, pageWidth
                                    - pdfX - pdfWidth, pdfY, pdfWidth, pdfHeight, userName, vectorData, annotInfo,
                                    IAppPDFActivity.isSaveVector);
                            break;
                        case 0:
                            activity.synchronizationOptionListener.onInsertVectorAnnot(pageNum, annotId, pdfX,
                                    pageHeight - pdfHeight - pdfY, pdfWidth, pdfHeight, userName, vectorData, annotInfo,
                                    IAppPDFActivity.isSaveVector);
                            break;
                        }
                    }
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Type 1 gives Stamp, type 3 gives Sign, any other value an empty type. uuid, zt and keySN go
     * to the native call. Returns -1 only for a page handle of 0 or an exception, and 0 when
     * document is null.
     */
    public int insertVectorByPosBat(String vectorData, int pageNum, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            String userName, String uuid, String zt, int type, String keySN) {
        String annoType = null;
        switch (type) {
        case 1:
            annoType = "Stamp";
            break;
        case 3:
            annoType = "Sign";
            break;
        default:
            annoType = "";
            break;
        }
        String annotInfo = annotInfo2Json(annoType, userName, "", null);
        try {
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertVectorByPos(documentHandle, pageNum, pageHandle, pdfX, pdfY, pdfWidth, pdfHeight,
                            userName, vectorData, uuid, annotInfo, zt, IAppPDFActivity.isSaveVector, keySN);
                } else {
                    return -1;
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Same type mapping and results as insertVectorByPosBat, through the native
     * insertVectorByPosForNew call.
     */
    public int insertVectorByPosForNew(String vectorData, int pageNum, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            String userName, String uuid, String zt, int type, String keySN) {
        String annoType = null;
        switch (type) {
        case 1:
            annoType = "Stamp";
            break;
        case 3:
            annoType = "Sign";
            break;
        default:
            annoType = "";
            break;
        }
        String annotInfo = annotInfo2Json(annoType, userName, "", null);
        try {
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertVectorByPosForNew(documentHandle, pageNum, pageHandle, pdfX, pdfY, pdfWidth, pdfHeight,
                            userName, vectorData, uuid, annotInfo, zt, IAppPDFActivity.isSaveVector, keySN);
                } else {
                    return -1;
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }


    /**
     * Fills each signature field with this name on one page with vector data; pageNum is 1-based.
     * Returns 0 even when the page handle is 0 or nothing matched.
     */
    public int insertVectorInPage(String fieldName, String vectorData, int pageNum) {
        try {
            long pageHandle = getPageHandle(pageNum - 1);
            if (pageHandle != 0) {
                long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldName);
                Log.d("Kevin", "annotHandles:" + annotHandles.length);
                for (int j = 0; j < annotHandles.length; j++) {
                    float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                    Log.d("Kevin", "annotRect:" + annotRect.toString());
                    String annotInfo = annotInfo2Json("Sign", IAppPDFActivity.userName, "", null);
                    MuPdfDocument.insertVectorByPos(documentHandle, pageNum - 1, pageHandle, annotRect[0], annotRect[1], annotRect[2]
                            - annotRect[0], annotRect[3] - annotRect[1], IAppPDFActivity.userName, vectorData, "", annotInfo, null,
                            IAppPDFActivity.isSaveVector, null);
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Modified state from the native layer as an int; the meaning of each value is the native
     * layer's.
     */
    public synchronized int isDocumentModified() {
        return MuPdfDocument.isDocumentModified(documentHandle);
    }
    
    /**
     * Although the parameter is named as an object number, it is used as an annotation handle.
     * Returns false if any other seal annotation on any page has a higher object number. Example:
     * the given seal is object 12 and others are 8 and 15, so the result is false.
     */
    public boolean isLastKGSignature(long annotObjNum) {
        long annotObjNum1 = MuPdfDocument.getAnnotObjNum(annotObjNum);
        int pageCount = document.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            long pageHandle = getPageHandle(i);
            long[] allAnnotation = MuPdfDocument.getAllAnnotationsBySubType(pageHandle, "GoldGrid:AddSeal");
            for (int j = 0; j < allAnnotation.length; j++) {
                long annotHandle = allAnnotation[j];
                if (annotObjNum != annotHandle) {
                    long annotObjNum2 = MuPdfDocument.getAnnotObjNum(annotHandle);
                    if (annotObjNum1 < annotObjNum2) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    
    /**
     * Native check whether this signature is the last one; false when the call throws.
     */
    public synchronized boolean isLastSignature(long annotHandle) {
        try {
            return MuPdfDocument.isLastSignature(documentHandle, annotHandle);
        } catch (Exception e) {
            return false;
        }
    }
    
    /**
     * Splits annotInfo2Json output into four slots: type, author, filename, keySN. A missing key
     * leaves its slot null, and invalid JSON returns an array of four nulls.
     */
    public String[] parseAnnotInfo2String(String jsonInfo) {
        JSONObject json;
        String[] result = new String[4];
        try {
            json = new JSONObject(jsonInfo);
            if (json.has("type")) {
                result[0] = json.getString("type");
            }
            
            if (json.has("author")) {
                result[1] = json.getString("author");
            }
            
            if (json.has("filename")) {
                result[2] = json.getString("filename");
            }
            if(json.has("keySN")) {
                result[3] = json.getString("keySN");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Resets and processes every page of the document controller so all native edits show.
     */
    public void refreshDocument() {
        EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).process().release();
    }
    
    /**
     * Resets only one page, as the single-page insert methods do.
     */
    public void refreshPage(int pageNum) {
        EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
    }
    
    /**
     * Writes the document to a new path; 0 on success, -1 if the native call throws.
     */
    public synchronized int saveAsDocument(String filePath) {
        try {
            MuPdfDocument.saveAs(documentHandle, filePath);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Saves the document in place; 0 on success, -1 if the native call throws.
     */
    public synchronized int saveDocument() {
        try {
            MuPdfDocument.save(documentHandle);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Sets the static activity width and height from the current page's bounds only while either
     * is still 0, so later calls keep the first values. top and bottom are refreshed on every call
     * from the page box at the current zoom, when a current page exists.
     */
    public void setActWAndH() {
        Page page = this.viewerController.getDocumentModel().getCurrentPageObject();
        int currentPageNum = viewerController.getDocumentModel().getCurrentDocPageIndex();
        float zoom = viewerController.getZoomModel().getZoom();
        if (IAppPDFActivity.actWidth == 0 || IAppPDFActivity.actHeight == 0) {
            RectF bounds = getPageBounds(currentPageNum);
            IAppPDFActivity.actWidth = bounds.width() ;
            IAppPDFActivity.actHeight = bounds.height() ;
        }
        if (page != null) {
            RectF pageBox = page.getBounds(zoom);
            top = pageBox.top;
            bottom = pageBox.bottom;
        }
    }
    
    /**
     * Writes the checked state of a checkbox field; getCheckFieldState reads 1 as checked.
     */
    public synchronized void setCheckFieldState(int state, long fieldHandle) {
        MuPdfDocument.setCheckFieldState(documentHandle, state, fieldHandle);
    }
    
    /**
     * Sets a field's value after the same default-charset to UTF-8 round trip as
     * insertAnnotByPosBat; no redraw.
     */
    public void setFieldContent(long fieldHandle, String content) {
        try {
            content = new String(content.getBytes(),"UTF-8");
            MuPdfDocument.setFieldContent(documentHandle, fieldHandle, content);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Like setFieldContent but through the native edit call for a given page, then redraws that
     * page.
     */
    public void setFieldEditContent(long fieldHandle, String content, int pageNum) {
        try {
            content = new String(content.getBytes(),"UTF-8");
            MuPdfDocument.setFieldEditContent(documentHandle, fieldHandle, content, pageNum);
            EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Marks a signature invalid in the native layer; no redraw.
     */
    public synchronized void setSignatureInvalid(long annotHandle, int pageNum) {
        MuPdfDocument.setSignatureInvalid(documentHandle, annotHandle, pageNum);
    }
    
    /**
     * Replaces an annotation's text and reports the new text to the listener with the id read
     * before the update. 0 on success, -1 on any exception.
     */
    public synchronized int updateAnnotContent(long annotHandle, String annotContent) {
        try {
            String annotId = null;
            if (activity.synchronizationOptionListener != null) {
                annotId = getAnnotId(annotHandle);
            }
            MuPdfDocument.updateAnnot(annotHandle, annotContent);
            if (activity.synchronizationOptionListener != null) {
                activity.synchronizationOptionListener.onUpdateTextAnnotContent(annotId, annotContent);
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Moves an annotation's rectangle to a new left and top, reports the move with the id read
     * beforehand, then redraws the whole document.
     */
    public synchronized int updateAnnotRect(long annotHandle, int pageNum, float left, float top) {
        try {
            String annotId = null;
            if (activity.synchronizationOptionListener != null) {
                annotId = getAnnotId(annotHandle);
            }
            MuPdfDocument.updateAnnotRect(documentHandle, annotHandle, pageNum, left, top);
            if (activity.synchronizationOptionListener != null) {
                activity.synchronizationOptionListener.onUpdataTextAnnotRect(annotId, pageNum, left, top);
            }
            EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).process().release();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Native page update for the given page number; no redraw.
     */
    public void updatePage(int pageNum) {
        MuPdfDocument.updatePage(documentHandle, pageNum);
    }
    
    /**
     * Moves an image annotation to a new left and top, reports it to the listener and redraws the
     * page. The id is always read, even without a listener.
     */
    public synchronized int updateSignatureRect(long annotHandle, int pageNum, float left, float top) {
        try {
            String annotId = getAnnotId(annotHandle);
            MuPdfDocument.updateImageRect(documentHandle, annotHandle, pageNum, left, top);
            if (activity.synchronizationOptionListener != null) {
                activity.synchronizationOptionListener.onUpdateHandwriteAnnot(annotId, pageNum, left, top);
            }
            EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Call after the viewer reloads its document so later page and count lookups use the new
     * document; documentHandle, and with it the native calls, keeps its old value.
     */
    public void updateState() {
        decodeService = (DecodeServiceBase) viewerController.getDocumentModel().decodeService;
        document = (MuPdfDocument) decodeService.document;
    }
    
    /**
     * Replaces the vector data of an annotation; no redraw and no listener call.
     */
    public synchronized int updateVector(String vectorData, String userName, int pageNum, long annotHandle) {
        try {
            MuPdfDocument.updateVector(documentHandle, annotHandle, pageNum, userName, vectorData);
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Checks a seal annotation against the current document: the seal is valid when its decoded
     * base info contains the current hash text. The result is stored with the seal in the native
     * layer and sent to the verification listener. Exceptions are only printed, so a failed check
     * leaves no result and no listener call.
     */
    public void verifyKGSignature(int pageNum, long annotHandle) {
        try {
            String getHash = getHash();
            Log.d("", "hash = " + getHash);
            KGBase64 base64 = new KGBase64();
            base64.setBase64Table(base64TableEqualFirst);
            long pageHandle = getPageHandle(pageNum);
            boolean result;
            byte[] b = MuPdfDocument.getAnnotBaseInfo(annotHandle);
            String baseinfoStr = new String(base64.decode(b), "UTF-16LE");
            Log.d("", "baseinfo = " + baseinfoStr);
            // Seal annotations are skipped in hashPageContent, so the seal objects themselves do
            // not change the hash they are checked against.
            if (baseinfoStr.contains(getHash))
                result = true;
            else
                result = false;
            MuPdfDocument.setKGSignatureState(documentHandle, pageHandle, annotHandle, result);
            if (activity.verifyKGSignatureCompleteListener != null)
                activity.verifyKGSignatureCompleteListener.onResult(result, result ? parseInfoMap(baseinfoStr) : null);
            // Only a failed check redraws the page, so the new invalid state is shown.
            if (result == false) {
                EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Feeds a PDF object into the digest as text, recursing into arrays, dictionaries and streams.
     * mode picks a row of the spacing tables through its absolute value, and indirect references
     * are hashed only when lookIntoRef is true; the shown callers pass false, so references add
     * nothing.
     */
    private void hashPdfObject(PdfObject obj, int mode, boolean lookIntoRef, KGMessageDigest g) throws IOException {
        int ind = Math.abs(mode);
        boolean needspace = firstTokenFlags[ind];
        switch (obj.type()) {
        case 1: // boolean
            g.update(((PdfBoolean) obj).booleanValue() ? "true".getBytes("") : "false".getBytes(""));
            break;
        case 3: // string
        {
            PdfString tmp = (PdfString) obj;
            byte bstr[] = tmp.getBytes();
            if (bstr.length > 0) {
                // Hex strings are hashed as uppercase hex in angle brackets; an empty string, hex
                // or not, is hashed as <>.
                if (tmp.isHexWriting()) {
                    g.update(("<" + new String(Hex.encode(bstr)).toUpperCase() + ">")
                            .getBytes("ISO-8859-1"));
                } else {
                    String strVal = tmp.toString();
                    g.update(new byte[] {});
                    for (int i = 0; i < strVal.length(); i++) {
                        Character ch = strVal.charAt(i);
                        switch (ch) {
                        case '\b':
                            g.update(new byte[] {});
                            break;
                        case '\t':
                            g.update(new byte[] {});
                            break;
                        case '\n':
                            g.update(new byte[] {});
                            break;
                        case '\f':
                            g.update(new byte[] {});
                            break;
                        case '\r':
                            g.update(new byte[] {});
                            break;
                        case '(':
                            g.update(new byte[] {});
                            break;
                        case ')':
                            g.update(new byte[] {});
                            break;
                        case '\\':
                            g.update(new byte[] {});
                        default:
                            g.update(new String(new char[] { ch }).getBytes("ISO-8859-1"));
                            break;
                        }
                    }
                    g.update(new byte[] {});
                }
            } else {
                g.update("<>".getBytes(""));
            }
            break;
        }
        case 2: // number
        {
            PdfNumber tmp = (PdfNumber) obj;
            String strVal = tmp.toString();
            // Trailing zeros after the point are cut but one digit after it is kept: 1.500 becomes
            // 1.5 and 2.000 becomes 2.0. A number without a point is rewritten from intValue.
            int period = strVal.indexOf('.');
            if (period != -1) {
                period++;
                int lastNZero = period;
                for (int i = strVal.length() - 1; i > period; i--) {
                    if (strVal.charAt(i) != '0') {
                        lastNZero = i;
                        break;
                    }
                }
                strVal = strVal.substring(0, lastNZero + 1);
            } else {
                strVal = String.valueOf(tmp.intValue());
            }
            
            g.update(strVal.getBytes(""));
            break;
        }
        case 5: // array
            g.update("[".getBytes(""));
            PdfArray arr = (PdfArray) obj;
            ArrayList<PdfObject> obj_list = arr.getArrayList();
            for (PdfObject obj1 : obj_list) {
                // An element gets a leading space only when its own type allows one and the
                // previous element, or firstTokenFlags for the first, asked for one.
                if (spaceBeforeTable[ind][typeIndexMap[obj1.type()]] && needspace) {
                    g.update(" ".getBytes(""));
                }
                needspace = spaceAfterTable[ind][typeIndexMap[obj1.type()]];
                hashPdfObject(obj1, mode, lookIntoRef, g);
            }
            g.update("]".getBytes(""));
            break;
        case 6: // dictionary
            g.update("<<".getBytes(""));
            PdfDictionary oDict = (PdfDictionary) obj;
            for (Map.Entry<PdfName, PdfObject> entry : oDict.getKeyValSet()) {
                hashPdfObject(entry.getKey(), mode, lookIntoRef, g);
                PdfObject o1 = entry.getValue();
                if (spaceBeforeTable[ind][typeIndexMap[o1.type()]]) {
                    g.update(new byte[] {});
                }
                
                hashPdfObject(o1, mode, lookIntoRef, g);
                
                // Only mode 0 puts a CRLF after an entry, and not after the first, since needspace
                // starts from firstTokenFlags[0], which is false.
                if (needspace) {
                    if (ind == 0)
                        g.update("\r\n".getBytes(""));
                }
                needspace = true;
            }
            g.update(">>".getBytes(""));
            break;
        case 10: // indirect reference
            // References contribute only their text form, never the object they point to.
            if (lookIntoRef)
                g.update(((PdfIndirectReference) obj).toString().getBytes(""));
            
            break;
        case 8: // null
            g.update("null".getBytes(""));
            break;
        case 4: // name
        {
            String nm = obj.toString();
            int pos;
            int prevpos;
            // Each # escape is followed by two hex digits; the text before it is hashed, then the
            // decoded byte, with #20 handled as its own case. Example: A#42C gives A, the byte
            // 0x42, then C.
            while ((pos = nm.indexOf('#')) != -1) {
                g.update(nm.substring(0, pos).getBytes("ISO-8859-1"));
                prevpos = pos + 1;
                pos += 3;
                String hx = nm.substring(prevpos, pos);
                
                if (hx.equalsIgnoreCase("")) {
                    g.update(new byte[] {});
                } else if (hx.equals("20")) {
                    g.update(new byte[] {});
                } else {
                    g.update(Hex.decode(hx));
                }
                
                nm = nm.substring(pos);
            }
            
            g.update(nm.getBytes("ISO-8859-1"));
            break;
        }
        case 7: // stream
        {
            // The stream's dictionary is copied into a fresh PdfDictionary and hashed as a
            // dictionary, then the raw bytes between stream and endstream markers.
            PdfStream s = (PdfStream) obj;
            PdfDictionary decodeDict = new PdfDictionary();
            decodeDict.merge(s);
            hashPdfObject(decodeDict, mode, lookIntoRef, g);
            g.update("stream\r\n".getBytes(""));
            g.update(s.getBytes());
            g.update("\r\nendstream".getBytes(""));
            break;
        }
        }
    }
    
    /**
     * Batch image insert whose annotation type comes from type: 1 gives Stamp, 3 gives Sign, any
     * other value an empty type. Otherwise the same as the other insertImageByPosBat: no listener
     * and no redraw.
     */
    public int insertImageByPosBat(String signImagePath, int pageNum, float pdfX, float pdfY, float pdfWidth, float pdfHeight,
            String userName, String uuid, int type, String zt) {
        String annoType = null;
        switch (type) {
        case 1:
            annoType = "Stamp";
            break;
        case 3:
            annoType = "Sign";
            break;
        default:
            annoType = "";
            break;
        }
        try {
            if(pageNum <= document.getPageCount() - 1){
                File imageFile = new File(signImagePath);
                String annotInfo = annotInfo2Json(annoType, userName, imageFile.getName(), null);
                if (document != null) {
                    long pageHandle = getPageHandle(pageNum);
                    if (pageHandle != 0) {
                        MuPdfDocument.insertImageByPos(documentHandle, pageNum, pageHandle, pdfX, pdfY, pdfWidth, pdfHeight,
                                signImagePath, imageFile.getName(), userName, annotInfo, uuid, zt);
                        return 0;
                    }
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Inserts the signature into every signature field named fieldStr on every page, filling each
     * field rectangle. The page handle is not checked for 0; a failing call throws and gives -1,
     * possibly after earlier fields were signed.
     */
    public int insertSignatureSM2(String signImagePath, String fieldStr, String dateStr, String location, byte[] signatureData,
            int hashAlg, String uuid, String zt) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = annotInfo2Json("Widget", IAppPDFActivity.userName, imageFile.getName(), zt);
            int pageNum = document.getPageCount();
            KGBase64 base64 = new KGBase64();
            base64.setBase64Table(base64TableEqualLast);
            Log.d("Kevin", "pageCount:" + pageNum);
            for (int i = 0; i < pageNum; i++) {
                long pageHandle = getPageHandle(i);
                long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, fieldStr);
                for (int j = 0; j < annotHandles.length; j++) {
                    float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                    Log.d("Kevin", "annotRect:" + annotRect.toString());
                    MuPdfDocument.insertSignature(documentHandle, i, pageHandle, annotRect[0], annotRect[1], annotRect[2]
                            - annotRect[0], annotRect[3] - annotRect[1], signImagePath, imageFile.getName(),
                            IAppPDFActivity.userName, annotInfo, dateStr, location, signatureData, hashAlg, uuid,
                            base64.encode("SignatureKeySN:" + zt + ";", "UTF-8"));
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Fills every matching signature field on every page with the image, storing zt as keySN in
     * the info; no redraw and no page handle check.
     */
    public int insertImageInField(String signImagePath, String pdfFieldname, String zt) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), zt);
            int pageNum = document.getPageCount();
            for (int i = 0; i < pageNum; i++) {
                long pageHandle = getPageHandle(i);
                long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, pdfFieldname);
                Log.d("Kevin", "annotHandles:" + annotHandles.length);
                for (int j = 0; j < annotHandles.length; j++) {
                    float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                    Log.d("Kevin", "annotRect:" + annotRect.toString());
                    MuPdfDocument.insertImageByPos(documentHandle, i, pageHandle, annotRect[0], annotRect[1], annotRect[2]
                            - annotRect[0], annotRect[3] - annotRect[1], signImagePath, imageFile.getName(),
                            IAppPDFActivity.userName, annotInfo, null, null);
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Inserts a Stamp image whose info carries zt as keySN, while the native uuid and zt arguments
     * stay null; redraws the page but makes no listener call.
     */
    public int insertImageByPos(String signImagePath, int pageNum, float x, float y, float width, float height, String userName,
            String zt) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = annotInfo2Json("Stamp", userName, imageFile.getName(), zt);
            if (document != null) {
                long pageHandle = getPageHandle(pageNum);
                if (pageHandle != 0) {
                    MuPdfDocument.insertImageByPos(documentHandle, pageNum, pageHandle, x, y, width, height, signImagePath,
                            imageFile.getName(), userName, annotInfo, null, null);
                    EventPool.newEventReset((AbstractViewController) viewerController.getDocumentController(), null, true).processPage(pageNum).release();
                    return 0;
                }
            }
            return -1;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * All-pages form of insertImageByFieldInPage: plain Sign image or Convert2Signature image per
     * matching field rectangle, with 0-based pages.
     */
    public int insertImageInField(String signImagePath, String pdfFieldname, boolean isVectorSign) {
        try {
            File imageFile = new File(signImagePath);
            String annotInfo = null;
            if (!isVectorSign)
                annotInfo = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);
            else
                annotInfo = annotInfo2Json("Convert2Signature", IAppPDFActivity.userName, imageFile.getName(), null);
            int pageNum = document.getPageCount();
            for (int i = 0; i < pageNum; i++) {
                long pageHandle = getPageHandle(i);
                long[] annotHandles = MuPdfDocument.getAnnotSignatures(pageHandle, pdfFieldname);
                Log.d("Kevin", "annotHandles:" + annotHandles.length);
                for (int j = 0; j < annotHandles.length; j++) {
                    float[] annotRect = MuPdfDocument.getAnnotRect(annotHandles[j]);
                    Log.d("Kevin", "annotRect:" + annotRect.toString());
                    if (!isVectorSign)
                        MuPdfDocument.insertImageByPos(documentHandle, i, pageHandle, annotRect[0], annotRect[1], annotRect[2]
                                - annotRect[0], annotRect[3] - annotRect[1], signImagePath, imageFile.getName(),
                                IAppPDFActivity.userName, annotInfo, null, null);
                    else{
                        MuPdfDocument.insertImageToSignature(documentHandle, i, pageHandle, annotRect[0], annotRect[1],
                                annotRect[2] - annotRect[0], annotRect[3] - annotRect[1], signImagePath, "Convert2Signature",
                                imageFile.getName(), IAppPDFActivity.userName, annotInfo);
                    }
                }
            }
            return 0;
        } catch (Exception e) {
            return -1;
        }
    }
    
    /**
     * Places one image at every listed position, sized from its pixel dimensions times width for
     * both axes. Positions whose page handle is 0 are skipped.
     */
    public synchronized int insertImageByPos(String signImagePath, float width, List<SignaturePosition> spList) {
        try {
            File imageFile = new File(signImagePath);
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(signImagePath, opt);
            opt.inJustDecodeBounds = false;
            float pdfWidth = opt.outWidth * width;
            float pdfHeight = opt.outHeight * width;
            String annotInfo = annotInfo2Json("Sign", IAppPDFActivity.userName, imageFile.getName(), null);
            for(int i = 0; i < spList.size(); i++){
                SignaturePosition sp = spList.get(i);
                // The page number is parsed from a string and used as a 0-based page; a
                // non-numeric value throws, and the method returns -1 after any earlier positions
                // were already inserted.
                int pageNum = Integer.parseInt(sp.getSignature_page_num());
                long pageHandle = getPageHandle(pageNum);
                if(pageHandle != 0){
                    MuPdfDocument.insertImageByPos(documentHandle, pageNum, pageHandle, sp.getSignature_x(), sp.getSignature_y(), pdfWidth, pdfHeight,
                            signImagePath, imageFile.getName(), IAppPDFActivity.userName, annotInfo, null, null);
                }
            }
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
    
    /**
     * Adds one page to the shared digest in a fixed order: content stream bytes, annotations from
     * last to first except seals, then every resource entry. Returns the Base64 text of the
     * digest, or null if anything throws.
     */
    private String hashPageContent(long pageHandle, KGMessageDigest g) {
        try {
            Log.d("", "hashPageByIndex start");
            PdfObject oPageContent = MuPdfDocument.getPageObjectContents(pageHandle);
            if (oPageContent != null) {
                // Content may be one stream or an array of streams; each element's raw bytes are
                // hashed in array order.
                if (oPageContent.isStream())
                    g.update(oPageContent.getBytes());
                else if (oPageContent.isArray()) {
                    PdfArray oContentArray = (PdfArray) oPageContent;
                    for (int j = 0; j < oContentArray.size(); j++) {
                        PdfObject o = oContentArray.getPdfObject(j);
                        g.update(o.getBytes());
                    }
                }
            }
            // get annots object
            long[] annotHandles = MuPdfDocument.getAllAnnotations(pageHandle);
            // Annotations are walked from the end of the list; seal annotations are left out so
            // adding a seal does not alter the page hash.
            for (int j = annotHandles.length - 1; j >= 0; j--) {
                String subType = MuPdfDocument.getAnnotSubType(annotHandles[j]);
                Log.d("", "annot index = " + j + ", annotSubType = " + subType);
                if (!subType.equals("GoldGrid:AddSeal")) {
                    PdfObject oAnnot = MuPdfDocument.getAnnotObjectContents(annotHandles[j]);
                    hashPdfObject(oAnnot, 2, false, g);
                }
            }
            // get res objects
            ArrayList<PdfObject> resArr = MuPdfDocument.getResObjectContents(pageHandle);
            // Resource groups may be arrays or dictionaries; each member is hashed in mode 2, with
            // references not followed.
            for (int j = 0; j < resArr.size(); j++) {
                PdfObject oRes = resArr.get(j);
                if (oRes.isArray()) {
                    PdfArray res_obj_array = (PdfArray) oRes;
                    for (int k = 0; k < res_obj_array.size(); k++) {
                        PdfObject o = res_obj_array.getPdfObject(k);
                        hashPdfObject(o, 2, false, g);
                    }
                } else if (oRes.isDictionary()) {
                    PdfDictionary res_obj_dict = (PdfDictionary) oRes;
                    for (PdfName key : res_obj_dict.getKeys()) {
                        PdfObject o = res_obj_dict.get(key);
                        hashPdfObject(o, 2, false, g);
                    }
                }
            }
        } catch (Exception e) {
            Log.d("", "has exception");
            e.printStackTrace();
            return null;
        }
        Log.d("", "hashPageByIndex end");
        // Uses the same table as base64, so the page hash text matches what that method would
        // produce for the same bytes.
        KGBase64 base64 = new KGBase64();
        base64.setBase64Table(unusedBase64Table);
        return base64.encode(g.digest());
    }
    
    /**
     * Builds one line per page, the page id, a $, the page hash and CRLF, such as id1$h1 then
     * id2$h2, then hashes the whole buffer. The same digest object serves every page hash and the
     * final digest. Returns null if anything throws.
     */
    private byte[] computeDocumentDigest() {
        ByteArrayOutputStream outp = new ByteArrayOutputStream();
        try {
            KGMessageDigest g = new KGMessageDigest();
            for (int i = 0; i < document.getPageCount(); i++) {
                long pageHandle = getPageHandle(i);
                // computePageId may store a new id in the document the first time a page lacks
                // one.
                outp.write(computePageId(pageHandle).getBytes());
                String hashPageContent = hashPageContent(pageHandle, g);
                outp.write(("$" + hashPageContent + "\r\n").getBytes(""));
            }
            // The final digest covers the joined lines, so page order and page ids both affect the
            // result.
            g.update(outp.toByteArray());
            return g.digest();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns the page's stored id, or creates one by hashing the page object number string and
     * hex-encoding the digest. The new id is written back with setPageId, so later calls read the
     * stored value. Returns null if anything throws.
     */
    private String computePageId(long pageHandle) {
        String id = MuPdfDocument.getPageId(pageHandle);
        try {
            if (TextUtils.isEmpty(id)) {
                String s = MuPdfDocument.getPageObjectNum(pageHandle);
                MessageDigest md = MessageDigest.getInstance(unusedBase64Table);
                md.update(s.getBytes());
                byte[] digest = md.digest();
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Pads each byte to two hex digits, so a byte 0x0A gives 0a instead of a.
                    if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                        hexString.append("0").append(Integer.toHexString(0xFF & digest[i]));
                    } else {
                        hexString.append(Integer.toHexString(0xFF & digest[i]));
                    }
                }
                id = hexString.toString();
                // Storing the id keeps it the same on every later hash of this document.
                MuPdfDocument.setPageId(documentHandle, pageHandle, id);
            }
            return id;
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Splits on CRLF and then at the first '=' of each line; lines without '=' are dropped and a
     * repeated key keeps the last value. Example: KeySerial=A1=B then X gives one entry with value
     * A1=B.
     */
    private Map<String, String> parseInfoMap(String baseInfo) {
        Map<String, String> infoMap = new HashMap<String, String>();
        String[] infoEntries = baseInfo.split("\r\n");
        for (String e : infoEntries) {
            int pos = e.indexOf("=");
            if (pos != -1) {
                String key = e.substring(0, pos);
                String value = e.substring(pos + 1);
                infoMap.put(key, value);
            }
        }
        return infoMap;
    }
    
    /**
     * Writes each entry as key=value plus CRLF in the map's iteration order, as UTF-16LE, then
     * encodes with the '='-first table; parseInfoMap and getKeySN reverse these steps. Returns
     * null on IOException.
     */
    private String encodeInfoMap(Map<String, String> infoMap) {
        KGBase64 decode = new KGBase64();
        decode.setBase64Table(base64TableEqualFirst);
        try {
            StringBuilder sb = new StringBuilder();
            for (String key : infoMap.keySet()) {
                sb.append(key + "=" + infoMap.get(key));
                sb.append("\r\n");
            }
            String encode = decode.encode(sb.toString().getBytes("UTF-16LE"));
            Log.d("", "baseInfo1: " + encode);
            return encode;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Treats the results 1 and -1 as no field; any other handle, including 0, counts as present.
     */
    public boolean existFieldInDocument(long fieldHandle) {
        return fieldHandle != 1L && fieldHandle != -1L;
    }
    
    /**
     * Returns the '='-first table used for seal base info, so other code can decode that data the
     * same way.
     */
    public String getKGBase64() {
        return base64TableEqualFirst;
    }
    
}
