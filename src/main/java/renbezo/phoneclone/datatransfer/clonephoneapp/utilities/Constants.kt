/*
 * Declares an empty Constants singleton object with no members.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.utilities

object Constants
