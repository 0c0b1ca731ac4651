// Stand-in for SQLCipher for Android (net.sqlcipher.Cursor): the cursor type greenDAO 3.2.2's
// EncryptedDatabase gets back from rawQuery. A plain android.database.Cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
