/*
 * Reformats a phone-number EditText as the user types, grouping the digits as 3, 4 and the rest
 * with single spaces between groups, so 13812345678 becomes 138 1234 5678. The work happens in
 * onTextChanged: the watcher strips spaces from the text, splits the digits into groups again and
 * writes the whole result back into the same EditText. Before each write it detaches itself and
 * reattaches afterwards, so setText does not re-enter the formatter.
 */
package ak.im.listener2

import ak.im.utils.Log
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class PhoneNumberFormatter():TextWatcher{
    /**
     * Formatting runs only while this equals 1; any other value leaves the text as typed.
     */
    var mLoginType = 1;
    /**
     * The field that formatted text is written back into, set by the secondary constructor.
     */
    private lateinit var mEdit: EditText;
    constructor(edit: EditText):this(){
        this.mEdit = edit;
    }
    private fun formatPhoneNumber(s: CharSequence?, start: Int, before: Int, count: Int,et: EditText,textWatcher: TextWatcher){
        // A count of 1 or more means characters were inserted; the deletion branch below handles
        // changes that only remove characters.
        if (count >= 1) {
            // 如果是增加字符

            val builder = StringBuffer()

            if (s != null && s.isNotEmpty()) {
                // 去掉所有空格
                val str = s.replace(Regex("\\s"), "")


                val first = if (str.length >= 3) {
                    str.substring(0, 3)
                } else if (str.length < 3) {
                    str.substring(0, str.length)
                } else {
                    ""
                }


                var middle = ""
                var last = ""

                if (str.length >= 7) {
                    middle = str.substring(3, 7)
                    last = str.substring(7, str.length)
                } else if (str.length in 4..6) {
                    middle = str.substring(3, str.length)
                }

                builder.append(first)
                if (middle.isNotEmpty()) builder.append(" ").append(middle)
                if (last.isNotEmpty() || false) builder.append(" ").append(last)

                et.removeTextChangedListener(textWatcher)
                et.setText(builder.toString())

                // Typing at start 3 or 8 puts a space in front of the new digit, so the caret
                // skips that space as well. For example, typing 1 at start 3 in 138 gives 138 1
                // with the caret at 5. The index is then clamped to the new length.
                var index = if (start == 3 || start == 8) start + 2 else start + 1
                if (index <= builder.toString().length)
                    et.setSelection(index)
                else
                    et.setSelection(builder.toString().length)
                et.addTextChangedListener(textWatcher)

            } else {
                et.removeTextChangedListener(textWatcher)
                et.setText("");
                et.addTextChangedListener(textWatcher)
            }
        } else if (before >= 1 && count == 0) {
            // 如果是删除字符
            var index = start
            val content = s.toString()
            if (content.isNotEmpty()) {
                var str = content.replace(" ", "")

                // A deletion at start 3 or 8 removed a space, so the digit before it is dropped
                // too; otherwise the space would just reappear. For example, deleting the second
                // space of 138 1234 5 leaves 13812345. Removing stripped index 6 gives 1381235,
                // which shows as 138 1235.
                if (start == 3) {
                    str = removeCharAt(str, start - 1, str.lastIndex)
                    --index
                } else if (start == 8) {
                    str = removeCharAt(str, start - 2, str.lastIndex)
                    --index
                }

                val first = if (str.length >= 3) {
                    str.substring(0, 3)
                } else if (str.length < 3) {
                    str
                } else {
                    ""
                }


                var middle = ""
                var last = ""

                if (str.length >= 7) {
                    middle = str.substring(3, 7)
                    last = str.substring(7, str.length)
                } else if (str.length in 4..6) {
                    middle = str.substring(3, str.length)
                }

                val builder = StringBuffer()
                if (first.isNotEmpty()) builder.append(first)
                if (middle.isNotEmpty()) builder.append(" ").append(middle)
                if (last.isNotEmpty() || false) builder.append(" ").append(last)

                et.removeTextChangedListener(textWatcher)
                et.setText(builder.toString())

                if (index <= builder.toString().length)
                    et.setSelection(index)
                else
                    et.setSelection(builder.toString().length)
                et.addTextChangedListener(textWatcher)

            } else {
                et.removeTextChangedListener(textWatcher)
                et.setText("")
                et.addTextChangedListener(textWatcher)
            }

        }
    }


    /**
     * Returns s without the character at pos. Here length is the last index, and when pos equals
     * it the right-hand part stays empty.
     */
    private fun removeCharAt(s: String, pos: Int, length:Int): String {
        var rhs=""
        if(length>pos){
            rhs=s.substring(pos + 1)
        }
        val lhs = s.substring(0, pos)
        return  lhs + rhs
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if(mLoginType==1) {
            try {
                formatPhoneNumber(s, start, before, count, mEdit, this)
            } catch (e: Throwable) {
                Log.i("formatPhoneNumber", "error is " + e.message + ",source is " + s)
            }

        }
    }

}
