/*
 * Parses a timetable CSV with OpenCSV. The first row is kept as trimmed train numbers, and the
 * remaining rows become the returned grid with trimmed cells. trainArr is replaced on every
 * MakeArray call, so TrainNumber must be read before the next file is parsed.
 */
package com.dormenia.metramdw;

import android.util.Log;

import com.opencsv.CSVReader;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

public class CsvToArray {
    String[] trainArr;

    public String[] TrainNumber() {
        return trainArr;
    }

    public String[][] MakeArray(BufferedReader br) {
        List<String[]> myEntries = null;
        try {
            CSVReader reader = new CSVReader(br);
             myEntries = reader.readAll();
        } catch (IOException e) {
            Log.d("csv to array", e.getMessage());
            return null;
        }
        String[][] result = myEntries.toArray(new String[myEntries.size()][]);
        // Column count comes from the header row, and the header is dropped from the grid; a
        // 23-row file with 15 trains gives a 22 by 15 array.
        int cols = result[0].length;
        int rows = result.length - 1;
        String[][] strArr = new String[rows][cols];
        // first row holds the train numbers
        trainArr = new String[cols];
        for (int k = 0; k < cols; k++) {
            trainArr[k] = result[0][k].trim();
        }
        int firstRowToParse = 1;
        int firstColumn = 0;
        try {
            for (int j = firstRowToParse; j < result.length; j++) {
                for (int i = firstColumn; i < cols; i++) {
                    result[j][i] = result[j][i].trim();
                    // The literal text null becomes a Java null, which the schedule code treats as
                    // no stop.
                    if (result[j][i].equals("null"))
                        result[j][i] = null;
                    strArr[j - firstRowToParse][i] = result[j][i];
                }

            }
        } catch (Exception ex) {
            Log.wtf("csv", "wtf exception [" + ex.getMessage() + "]");
        }
        return strArr;
    }
}
