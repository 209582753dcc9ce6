// Stand-in for the support library's notification action (obfuscated as b.e.d.c_2); the code
// only passes it around, so it needs no members.
package b.e.d;

public class c_2 {
}
