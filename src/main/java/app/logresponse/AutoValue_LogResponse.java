/*
 * Holds one wait-time value for LogResponse, with value-based equality, hashing and a readable
 * string form.
 */
package app.logresponse;

@SuppressWarnings("all")
final class AutoValue_LogResponse extends LogResponse {

  private final long nextRequestWaitMillis;

  AutoValue_LogResponse(
      long nextRequestWaitMillis) {
    this.nextRequestWaitMillis = nextRequestWaitMillis;
  }

  @Override
  public long getNextRequestWaitMillis() {
    return nextRequestWaitMillis;
  }

  @Override
  public String toString() {
    return "LogResponse{"
        + "nextRequestWaitMillis=" + nextRequestWaitMillis
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any LogResponse is equal when its getter returns the same wait, not only instances of this
    // class.
    if (o instanceof LogResponse) {
      LogResponse that = (LogResponse) o;
      return (this.nextRequestWaitMillis == that.getNextRequestWaitMillis());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h$ = 1;
    h$ *= 1000003;
    // Folds the upper 32 bits of the long into the lower ones; the compound assignment keeps only
    // the low 32 bits as the int.
    h$ ^= (nextRequestWaitMillis >>> 32) ^ nextRequestWaitMillis;
    return h$;
  }

}
