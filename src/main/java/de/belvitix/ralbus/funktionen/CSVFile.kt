/*
 * Reads a whole semicolon-separated stream into a list of rows, one string array per line, and
 * closes the stream in every case. Read and close errors are rethrown as RuntimeException, so
 * callers get either the full list or an exception. The stream is consumed, so read works once per
 * instance.
 */
package de.belvitix.ralbus.funktionen

import android.util.Log
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

class CSVFile(private val inputStream: InputStream) {

    companion object {
        private val TAG: String = CSVFile::class.java.simpleName
    }

    var failNumber: String = ""
        private set

    var countFehler: Int = 0
        private set

    fun read(): List<Array<String>> {
        val resultList: MutableList<Array<String>> = ArrayList()
        val br = BufferedReader(InputStreamReader(inputStream))
        try {
            br.lineSequence().forEach { line ->
                // trailing empty fields are dropped
                val values = line.split(";".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                try {
                    resultList.add(values)
                }
                catch (e: Exception) {
                    Log.e(TAG, "Fehler in der CSV!")
                }
            }
        }
        catch (ex: IOException) {
            throw RuntimeException("Error in reading CSV file: $ex")
        }
        finally {
            try {
                inputStream.close()
            }
            catch (e: IOException) {
                throw RuntimeException("Error while closing input stream: $e")
            }
        }
        return resultList
    }
}
