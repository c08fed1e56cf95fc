/*
 * Extracts the value of the rspauth directive from a digest challenge given as raw bytes, using
 * DigestChallenge to split it into directives.
 */
package app.smack;

import javax.security.sasl.SaslException;
import ak.im.utils.Log;

import java.util.Iterator;

class SaslRspAuthParser
{
    private String responseValue = null;

    /**
     * A SaslException from parse or parseDirectives is swallowed, so responseValue stays null and
     * callers must check getResponseValue for null.
     */
    SaslRspAuthParser(byte [] value) throws SaslException
    {
        DigestChallenge parser = new DigestChallenge(value);
        try {
            parser.parse();
            parseDirectives(parser);
        }
        catch (SaslException se) {
            return;
        }

    }

    void parseDirectives(DigestChallenge p) throws SaslException {
        Iterator it = p.getDirectives();
        Log.d("lkx",it.hasNext()+"");
        while(it.hasNext()) {
            DigestDirective d = (DigestDirective) it.next();
            String key = d.getName();
            Log.d("lkx",key);
            // If rspauth appears more than once, the last value is kept.
            if (key.equals("rspauth")) {
                responseValue = d.getValue();
            }
        }
        if (responseValue == null) {
            throw new SaslException("Missing response-auth directive.");
        }
    }


    public String getResponseValue() {
        return responseValue;
    }
}
