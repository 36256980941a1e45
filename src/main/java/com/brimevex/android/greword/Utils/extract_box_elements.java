/*
 * Parses a box of word entries into two maps keyed by word, one of meanings and one of examples,
 * returned under "meaning" and "example". fromInternalStorage asks get_box_data to download the
 * file when it is missing, waits for it to appear, reads it and hands the text to
 * extractdata_from_text. The parse also stores the words, joined by "|", in
 * globalVariable.wordlist, and the raw text goes into globalVariable.filetext. result, meaning and
 * example are fields that each call replaces.
 */
package com.brimevex.android.greword.Utils;

import android.content.Context;

import com.brimevex.android.greword.models.Resource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.StringTokenizer;

public class extract_box_elements {
    private static final String TAG="extract_box_element";
    Context mcontext;
    LinkedHashMap<String,LinkedHashMap<String,String>> result;
    ServiceHandler globalVariable;
    LinkedHashMap<String,String> example;
    LinkedHashMap<String,String> meaning;

    String words="";
    String filetext="";

    int looper;
    int ct=0;
    boolean flag=false;

    public extract_box_elements(Context c)
    {
        // The application context is cast to ServiceHandler, which holds the shared state and
        // builds the maps.
        globalVariable=(ServiceHandler)c.getApplicationContext();
        mcontext=c;
        meaning = globalVariable.createMeaningMap();
        example = globalVariable.createExampleMap();


    }

    /**
     * Returns null when there is no context or the file never appears. With retry "0", a short
     * word list triggers one more attempt with retry "1".
     */
    public LinkedHashMap<String,LinkedHashMap<String,String>> fromInternalStorage(String filename,String retry)  {

        try {
            if(mcontext==null)
                return null;
            Logger.d(TAG,"in fromInternalStorage:start");

            // On a retry, the stored file for this name is deleted before it is fetched again.
            if(retry.equals("1")) {
                localDBhandler localDBhandler=new localDBhandler(mcontext);
                Resource r = localDBhandler.getResource(filename);
                new InternalFileHandler(globalVariable,mcontext).deleteresourcefile(r);

            }
            if(!mcontext.getFileStreamPath(filename).exists())
            {
                FirebaseMethods firebaseMethods=new FirebaseMethods(mcontext);
                extract_box_helper e = new extract_box_helper(mcontext);
                firebaseMethods.get_box_data(e, filename);

            }

            // Six checks 500 ms apart, so this blocks the calling thread for at most about 3 s
            // while it waits for the file.
            looper=6;
            try {
                while (looper > 0 && !mcontext.getFileStreamPath(filename).exists()) {
                    Thread.sleep(500);
                    looper--;
                }
            }
            catch (InterruptedException ex)
            {
                ex.printStackTrace();
            }
            if(!mcontext.getFileStreamPath(filename).exists())
                return null;

            Logger.d(TAG,"in fromInternalStorage:file exists");


            result = new LinkedHashMap<String,LinkedHashMap<String,String>>();

            FileInputStream fin = mcontext.openFileInput(filename);
            InputStreamReader ir = new InputStreamReader(fin);
            char []chars =new char[100];
            int read;
            String fulltext="" ;

            // Reads 100 chars at a time and appends them until read returns -1.
            while((read=ir.read(chars))>0)
            {
                fulltext+=String.copyValueOf(chars,0,read);
            }

            ir.close();
            result =extractdata_from_text(fulltext);

            globalVariable.filetext=fulltext;
            Logger.d(TAG,fulltext);
            // A word list that is null or shorter than 10 chars counts as a failed load; the
            // nested call passes "1", so it recurses only once.
            if((globalVariable.wordlist==null || globalVariable.wordlist.length()<10) && retry.equals("0")) {
                result = fromInternalStorage(filename, "1");
            }


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;

    }


    /**
     * Each line is split on '|' into triples of word, meaning and example. "abate|to lessen|the
     * storm abated" puts "to lessen" under meaning["abate"] and the example under
     * example["abate"]. A partial triple throws and stops the parse, but the entries already read
     * are still returned.
     */
    public LinkedHashMap<String,LinkedHashMap<String,String>> extractdata_from_text(String fulltext)
    {
        try {
            result = new LinkedHashMap<String,LinkedHashMap<String,String>>();

            meaning = globalVariable.createMeaningMap();
            example = globalVariable.createExampleMap();
            words = "";


            String temp_key = "";
            String lines[] = fulltext.split("\n");
            StringTokenizer cstk;
            Logger.d(TAG,"extract_boxtext_elements");
            // Text with fewer than 3 lines returns null, which getdata_v2 treats as a cache miss.
            if(lines.length<3)
                return null;

            for (String line : lines) {
                cstk = new StringTokenizer(line, "|");
                while (cstk.hasMoreTokens()) {
                    temp_key = cstk.nextToken().trim();
                    meaning.put(temp_key.trim(), cstk.nextToken());
                    example.put(temp_key.trim(), cstk.nextToken());
                }

                // Only the line's last key is added, which for one triple per line is that line's
                // word.
                words += "|" + temp_key;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        result.put("meaning", meaning);
        result.put("example", example);
        // substring(1) drops the leading '|', so "|abate|zeal" becomes "abate|zeal".
        if (words.length() > 0)
            globalVariable.wordlist = words.substring(1);

        return result;
    }


}
