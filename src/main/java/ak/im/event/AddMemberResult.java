/*
 * Bundles the outcome of adding a member: a result string, a hint text, groupSimpleName,
 * memberName and comes, all set once by the constructor. The accessors use an m-prefixed naming.
 * comes has a getter but no setter, so it is fixed after construction.
 */
package ak.im.event;

public class AddMemberResult {
    private String addResult;
    private String resultHintContent;//添加结果提示
    private String groupSimpleName;
    private String memberName;
    private String comes;
    public AddMemberResult(String result,String content,String groupSimpleName,String memberName,String comes){
        super();
        this.addResult=result;
        this.resultHintContent=content;
        this.groupSimpleName=groupSimpleName;
        this.memberName=memberName;
        this.comes=comes;
    }

    public String getComes() {
        return comes;
    }

    public String getmAddResult() {
        return addResult;
    }

    public String getmGroupSimpleName() {
        return groupSimpleName;
    }

    public String getmMemberName() {
        return memberName;
    }

    /**
     * The getter and setter for resultHintContent are spelled getmResultHintConet and
     * setmResultHintConet, and callers must use exactly these names.
     */
    public String getmResultHintConet() {
        return resultHintContent;
    }

    public void setmAddResult(String addResult) {
        this.addResult = addResult;
    }

    public void setmGroupSimpleName(String groupSimpleName) {
        this.groupSimpleName = groupSimpleName;
    }

    public void setmMemberName(String memberName) {
        this.memberName = memberName;
    }

    public void setmResultHintConet(String resultHintContent) {
        this.resultHintContent = resultHintContent;
    }
}
