/*
 * A long-press menu entry for a chat message, made of an operation code from the OP_ constants,
 * its label text and an aggregate count.
 */
package ak.im.module;

public class MsgLongClickMenuItem {
    public static final int OP_REPLY = 0;
    public static final int OP_ATT_MSG = 1;
    public static final int OP_COPY = 2;
    public static final int OP_DELETE_CACHE = 3;
    public static final int OP_CLEAR = 4;
    public static final int OP_TRANSMIT = 5;
    public static final int OP_DELETE = 6;
    public static final int OP_DESTROY = 7;
    /**
     * KICK_MEMBER is declared out of numeric order. Taken together, the codes cover 0 through 22
     * with no duplicates.
     */
    public static final int KICK_MEMBER = 11;
    public static final int OP_ONLY_HIS_MSG = 8;
    public static final int OP_SPECIAL_ATTENTION = 9;
    public static final  int OP_SAVE_ANOTHER = 10;
    public static final int OP_REPORT = 12;
    public static final int OP_MIYUN_MOVE_CLASSIFY = 13;
    public static final int OP_COLLECT_TO_MIYUN = 14;
    public static final int OP_RECOGNISE_QR_CODE = 15;
    public static final int OP_MULTI_SELECT=16;
    public static final int OP_DLP_SETTING=17;
    public static final int OP_ADD_EMOTICON=18;
    public static final int OP_TXT_WITHDRAW=19;
    public static final int OP_TEST_SHOW_STORAGE=20;
    public static final int OP_REPLY_BY_BOT=21;
    public static final int OP_TRANSLATE = 22;
    private String content;
    private int mOpType;
    /**
     * aggregate is public and mutable and has no accessor methods.
     */
    public int aggregate;
    /**
     * This two-argument form sets aggregate to 1. The three-argument form sets any other count.
     */
    public MsgLongClickMenuItem(int opType, String content) {
        mOpType = opType;
        this.content = content;
        aggregate=1;
    }
    public MsgLongClickMenuItem(int opType, String content,int aggregate){
        mOpType=opType;
        this.content=content;
        this.aggregate = aggregate;
    }
    public String getContent() {
        return content;
    }

    public int getmOpType() {
        return mOpType;
    }

    public void setContent(String mContent) {
        this.content = mContent;
    }

    public void setmOpType(int mOpType) {
        this.mOpType = mOpType;
    }
}
