/*
 * Holds one workflow definition as the server lists it and tells its template kind. The two
 * constants are the templateType values the predicates test; the rest is plain get/set state
 * filled by deserialization or the setters.
 */
package ak.im.module;

import java.util.LinkedHashMap;

/**
 * One workflow (approval) definition from the server's workflow list, with its fields in the order
 * the server sent them.
 */
public class BaseWorkflow {
    /** templateType of the document approval whose signers sign a PDF, approved in parallel. */
    public static final String TEMPLATE_DOC_APPROVAL_AND_SIGNATURE = "signature";
    /** templateType of the 61 suo workflow, whose approvers are chosen level by level. */
    public static final String TEMPLATE_61_SUO = "61suo";

    private String id;
    private String name;
    private String iconUrl;
    /**
     * A LinkedHashMap keeps field ids in insertion order, which is the server's order when filled
     * by deserialization, so forms built from it show fields in that order; null until set.
     */
    private LinkedHashMap<String, BaseField> fields;
    private String approveType;
    private String templateType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public LinkedHashMap<String, BaseField> getFields() {
        return fields;
    }

    public void setFields(LinkedHashMap<String, BaseField> fields) {
        this.fields = fields;
    }

    public String getApproveType() {
        return approveType;
    }

    public void setApproveType(String approveType) {
        this.approveType = approveType;
    }

    public String getTemplateType() {
        return templateType;
    }

    public void setTemplateType(String templateType) {
        this.templateType = templateType;
    }

    public boolean isDocApprovalAndSignature() {
        // The constant is on the left, so a null templateType gives false rather than an
        // exception; matching is case-sensitive.
        return TEMPLATE_DOC_APPROVAL_AND_SIGNATURE.equals(templateType);
    }

    public boolean is61Suo() {
        return TEMPLATE_61_SUO.equals(templateType);
    }

    @Override
    public String toString() {
        // Prints fields through the map's own toString, which calls each BaseField's toString;
        // iconUrl is left out.
        return "BaseWorkflow{id='" + id + "', name='" + name + "', approveType='" + approveType
                + "', templateType='" + templateType + "', fields=" + fields + '}';
    }
}
