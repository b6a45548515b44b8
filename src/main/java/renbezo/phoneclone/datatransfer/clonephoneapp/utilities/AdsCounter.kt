/*
 * Keeps a counter, stored through SharedPreferenceUtils under the COUNTER key, so that checkCount
 * returns true on every third call. checkCount reads the stored value. If it equals 2, the value
 * is reset to 0 and the call returns true. Otherwise the value is incremented, stored back, and
 * the call returns false.
 */
package renbezo.phoneclone.datatransfer.clonephoneapp.utilities

import android.content.Context

class AdsCounter {


    companion object{

        private const val COUNTER = "counter"

        private fun resetCount(context: Context) {
            SharedPreferenceUtils.apply {
                context.saveData(
                    COUNTER,
                    0
                )
            }
        }



        private fun getCount(context: Context):Int {
            return SharedPreferenceUtils.getIntData(context,
                COUNTER
            )
        }

        private fun addCount(context: Context) {

            val counter=getCount(context)
            val added=counter+1

            SharedPreferenceUtils.apply {
                context.saveData(
                    COUNTER,
                    added
                )
            }
        }


        fun checkCount(context: Context):Boolean{
            val initValue=getCount(context)
            // From a stored 0, successive calls see 0, 1 and 2, so they return false, false, then
            // true, and the cycle repeats.
            if (initValue==2){
                resetCount(context)
                return true
            }else{
                addCount(context)
                return false
            }
        }


    }

}
