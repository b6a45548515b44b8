/*
 * Declares an empty class with no properties, constructor parameters or methods.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.models

class AllAppsExternalSyntheticBackport0
