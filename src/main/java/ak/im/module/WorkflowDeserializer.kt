/*
 * Turns a Gson JSON tree into a WorkflowData by copying the top-level status values and building
 * one BaseWorkflow per entry of the workflow definition array. For each field object, the type
 * string first picks a BaseField subclass and sets the common flags. A second match on the same
 * string then reads that type's extra settings onto the object. Fields go into an
 * insertion-ordered map keyed by field id, so each workflow keeps its fields in JSON order.
 */
package ak.im.module

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class WorkflowDeserializer : JsonDeserializer<WorkflowData> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): WorkflowData {
        val jsonObj = json?.asJsonObject
        // Missing keys fall back to return code 1, an empty md5 and isSame false, while
        // description stays null.
        val returnCode = jsonObj?.get("return_code")?.asInt ?: 1
        val resultMd5 = jsonObj?.get("result_md5")?.asString ?: ""
        val isSame = jsonObj?.get("is_same")?.asBoolean ?: false
        val description = jsonObj?.get("description")?.asString
        val fieldField=jsonObj?.get("workflowdefinelist")?.asJsonArray
        val flist=ArrayList<BaseWorkflow>()
        // With no workflow definition array, the result carries an empty workflow list rather than
        // null.
        fieldField?.let {
            fieldField.forEach {
                val item=it.asJsonObject
                val id=item?.get("id")?.asString
                val name=item?.get("name")?.asString
                val iconUrl=item?.get("iconurl")?.asString
                val fieldList=item?.get("fields")?.asJsonArray
                val approveType=item?.get("approvetype")?.asString
                val templateType=item?.get("templatetype")?.asString
                val feildMap=LinkedHashMap<String,BaseField>()
                fieldList?.let {
                    fieldList.forEach {
                        val fitem=it.asJsonObject
                        // Id, name and type are read without null checks, so every field object
                        // must carry all three or a NullPointerException is thrown.
                        val fid=fitem.get("id").asString
                        val fname=fitem.get("name").asString
                        val ftype=fitem.get("type").asString
                        val required=fitem.get("required")?.asBoolean ?: false
                        val inlist=fitem.get("inlist")?.asBoolean ?: false
                        // An unknown type string such as "number" yields a plain BaseField, and
                        // the second match below then leaves it untouched.
                        val field = when(ftype){
                            "input" -> InputField(fid,fname,ftype)
                            "textarea" -> TextAreaField(fid,fname,ftype)
                            "department" -> DepartmentField(fid,fname,ftype)
                            "user" -> UserField(fid,fname,ftype)
                            "select" -> SelectField(fid,fname,ftype)
                            "datetime" -> DateTimeField(fid,fname,ftype)
                            "attachment" -> AttachField(fid,fname,ftype)
                            else -> {BaseField(fid,fname,ftype)}
                        }
                        field.isRequired=required
                        field.isInList=inlist
                        // type-specific settings are applied by the declared type name
                        when(ftype){
                            "datetime" -> {
                            }
                            "attachment" -> {
                                // The cast holds because the first match built an AttachField for
                                // this same type string; the other casts below rely on the same
                                // pairing.
                                field as AttachField
                                fitem.get("multiple")?.apply {
                                    field.isMultiple = this.asBoolean
                                }
                                fitem.get("rules")?.asJsonObject?.apply {
                                    // Once a rules object is present, maxcount must be in it,
                                    // while maxsize is optional and read as a Long.
                                    field.maxCount=this.get("maxcount").asInt
                                    this.get("maxsize")?.apply {field.maxSize=this.asLong }
                                }
                            }
                            "input" -> {
                                field as InputField
                                fitem.get("rules")?.asJsonObject?.apply {
                                    // Both bounds are optional here, and an absent one leaves the
                                    // field's existing value.
                                    this.get("minlength")?.apply { field.minLen=this.asInt }
                                    this.get("maxlength")?.apply { field.maxLen=this.asInt }
                                }
                                field.hint=fitem.get("hint")?.asString
                            }
                            "select" -> {
                                field as SelectField
                                // A fresh list is assigned on every select field, so a missing
                                // selectvalue array leaves it empty instead of unset.
                                field.values= ArrayList()
                                fitem.get("selectvalue")?.asJsonArray?.apply {
                                    this.forEach {
                                        field.values.add(it.asString)
                                    }
                                }
                            }
                            "user" -> {
                                field as UserField
                                fitem.get("multiple")?.apply {
                                    field.isMultiple = this.asBoolean
                                }
                                fitem.get("rules")?.asJsonObject?.apply {
                                    this.get("maxcount")?.apply {field.maxCount= this.asInt }
                                }
                            }
                            "department" -> {}
                            "textarea" -> {
                                field as TextAreaField
                                fitem.get("rules")?.asJsonObject?.apply {
                                    // Unlike input, a textarea rules object must hold both
                                    // minlength and maxlength.
                                    field.minLen=this.get("minlength").asInt
                                    field.maxLen=this.get("maxlength").asInt
                                }
                                field.hint=fitem.get("hint")?.asString

                            }
                            else -> {}
                        }
                        // A repeated field id replaces the earlier field but keeps the position of
                        // its first occurrence.
                        feildMap[fid] = field;
                    }
                }
                val wf=BaseWorkflow()
                wf.id=id
                wf.name=name
                wf.iconUrl=iconUrl
                wf.fields=feildMap;
                // A workflow without approve or template types gets "serial" and "normal".
                wf.approveType=approveType ?: "serial";
                wf.templateType=templateType ?: "normal";
                flist.add(wf)
            }
        }
        val wd=WorkflowData()
        wd.returnCode=returnCode
        wd.description=description
        wd.resultMd5=resultMd5
        wd.isSame=isSame
        // The whole source object is kept as JSON text, and a null input throws here.
        wd.jsonData=jsonObj!!.toString()
        wd.workflowList=flist
        return wd
    }
}
