/*
 * Reads and writes an options file in which each option is a line starting with "-", optionally
 * followed by a value line. readFile groups the lines into Option objects, and writeFile writes a
 * list back in the same layout. Text before the first option and all but the last value line of an
 * option are dropped on reading, so a round trip can shorten the file. Both methods synchronize on
 * the parser instance. Separate instances pointing at the same file are not coordinated.
 */
package com.velnenor.cs.ma3.client.emma.ui.inifile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

public class IniFileParser
{
    /**
     * A relative name, so it resolves against the process working directory, as getFilePath shows.
     */
    public static final String DEFAULT_INI_FILE_NAME = "Emma.ini";

    private String aFileName;

    public IniFileParser()
    {
        aFileName = DEFAULT_INI_FILE_NAME;
    }

    public IniFileParser( String fileName )
    {
        aFileName = fileName;
    }

    public String getFilePath()
    {
        return new File( aFileName ).getAbsolutePath();
    }

    /**
     * Each dash line opens a new pending option, and the previous one is committed only then. For
     * example, the lines "-data", "ws", "-clean" yield (-data, ws) and (-clean, null), with names
     * keeping their leading dash.
     */
    public synchronized LinkedList<Option> readFile() throws IOException
    {
        LinkedList<Option> options = new LinkedList<Option>();
        String line;
        String optionName = null;
        String optionValue = null;
        // Opened before the try block, so a missing file throws FileNotFoundException with nothing
        // to close. The reader uses the platform default charset.
        BufferedReader reader = new BufferedReader( new FileReader( aFileName ) );
        try
        {
            while ( ( line = reader.readLine() ) != null )
            {
                if ( line.startsWith( "-" ) )
                {
                    if ( optionName != null )
                    {
                        options.add( new Option( optionName, optionValue ) );
                    }
                    optionName = line;
                    optionValue = null;
                }
                else if ( optionName != null )
                {
                    // Overwrites rather than appends, so only the last value line survives. An
                    // empty line also counts and sets the value to "".
                    optionValue = line;
                }
            }
            // The final pending option has no following dash line to commit it, so it is added
            // here.
            if ( optionName != null )
            {
                options.add( new Option( optionName, optionValue ) );
            }
            return options;
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * FileWriter truncates the file first, so an empty list leaves an empty file.
     */
    public synchronized void writeFile( final List<Option> options ) throws IOException
    {
        BufferedWriter writer = new BufferedWriter( new FileWriter( aFileName ) );
        try
        {
            for ( int i = 0; i < options.size(); i++ )
            {
                Option option = options.get( i );
                // A line break goes before every option except the first, so the file ends without
                // a trailing newline.
                if ( i > 0 )
                {
                    writer.newLine();
                }
                writer.write( option.getName() );
                // A bare option writes only its name, so reading the file back again gives a null
                // value.
                if ( option.hasValue() )
                {
                    writer.newLine();
                    writer.write( option.getValue() );
                }
            }
        }
        finally
        {
            writer.close();
        }
    }
}
