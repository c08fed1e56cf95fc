/*
 * Describes a log response holding the wait before the next request, and parses it from a JSON
 * object. fromJson scans top-level names, returns on the first nextRequestWaitMillis, and closes
 * the reader whether it returns or throws.
 */
package app.logresponse;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import com.google.auto.value.AutoValue;

import java.io.IOException;
import java.io.Reader;

/**
 * Response carrying the wait time before the next request.
 */
@AutoValue
public abstract class LogResponse {

  public abstract long getNextRequestWaitMillis();

  static LogResponse create(long nextRequestWaitMillis) {
    return new AutoValue_LogResponse(nextRequestWaitMillis);
  }

  /**
   * Reads the response as JSON and builds a log response.
   */
  @NonNull
  public static LogResponse fromJson(@NonNull Reader in) throws IOException {
    JsonReader reader = new JsonReader(in);
    try {
      reader.beginObject();
      while (reader.hasNext()) {
        String field = reader.nextName();
        if (field.equals("nextRequestWaitMillis")) {
          // The wait may arrive quoted or bare, so "5000" and 5000 both give 5000 ms.
          if (reader.peek() == JsonToken.STRING) {
            return LogResponse.create(Long.parseLong(reader.nextString()));
          } else {
            return LogResponse.create(reader.nextLong());
          }
        } else {
          // Other fields, including nested objects and arrays, are skipped whole.
          reader.skipValue();
        }
      }
      // Reached for an empty object or one lacking the field.
      throw new IOException("Response is missing nextRequestWaitMillis field.");
    } finally {
      // Closing the JsonReader also closes the Reader passed in.
      reader.close();
    }
  }

}
