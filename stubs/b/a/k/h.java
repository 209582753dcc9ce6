// Stand-in for the support library's activity base (obfuscated as b.a.k.h), which Maven Central
// does not serve: a plain Activity.
package b.a.k;

public class h extends android.app.Activity {
}
