package com.torvivik.music;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Builds a single-track MIDI file in memory from raw event byte arrays and writes it in one pass;
 * durations are in ticks, with 16 ticks per quarter note as set in the header.
 */
public class MidiFile 
  {
  static final int HEMIDEMISEMIQUAVER = 1;
  static final int DEMISEMIQUAVER = 2;
  static final int SEMIQUAVER     = 4;
  static final int QUAVER         = 8;
  /**
   * A crotchet is 16 ticks, matching the 16-tick beat division in the header; the other lengths
   * halve or double from it.
   */
  static final int CROTCHET       = 16;
  static final int MINIM          = 32;
  static final int SEMIBREVE      = 64;

  static final int header[] = 
    {
    // ChunkID: "MThd"
    77, 84, 104, 100, 
    // Chunk size -- for a "Header" chunk, will always be six
    0, 0, 0, 6,
    // Format -- for our purposes we just support type 1
    0, 1,
    // Number of track chunks -- just one for now
    0, 1,
    // Beat division -- there are 16 sub-beats (jazz fans . . .)
    0, 16, 
    // Now comes the track chunk id, which will be "MTrk"
    77, 84, 114, 107, 
    };

  static final int footer[] = 
    {
    1,   // Timer delta
    0xff, 0x2f, 0  // Track-end
    };

  // Need to have a tempo event in every MIDI file 
  static final int tempoEvent[] = 
    {
    // Timer delta
    0,  
    //  Tempo event  
    0xff, 0x51, 
    // Number of data bytes that follow 
    3,  
    // Tempo bytes (tempo
    // in microseconds per quarter note -- default is 60 bpm 
    0x0f, 0x42, 0x40, 
    };

  static final int keySigEvent[] = 
    {
    // Timer delta
    0,
    // Prefix
    0xff,
    // Description
    0x59,
    // Number of data bytes
    0x02,
    // sf and mi -- see the MIDI spec for details
   
    // sf, positive for sharps, negative for flats (-7 to +7)
    0,
    // "mi" -- 0=major, 1=minor.
    0,
    };
  static final int timeSigEvent[] = 
    {
    // Timer delta
    0,
    // Prefix
    0xff,
    // Description
    0x58,
    // Number of data bytes
    4,
    // Time signature numerator
    4,
    // Time signature denominator. Confusingly, this has to be specified as a log-2
    // number
    2,
    // clocks per metronome click
    48,
    // 32nd notes per MIDI quarter note
    8, 
    };

  /**
   * Each entry is one complete track event, delta time included, stored as ints that are cut to
   * bytes on output.
   */
  protected Vector <int[]> playEvents = new Vector <int[]>();


  public void writeToFile (String filename) throws IOException
    {
    FileOutputStream fos = new FileOutputStream (filename);
    fos.write (intArrayToByteArray (header));
    // The track chunk length must count every byte between the length field and the end of the
    // track, so the fixed events and the footer are added to the play events.
    int size = tempoEvent.length + keySigEvent.length + timeSigEvent.length + footer.length;
    int i; 
    for (i = 0; i < playEvents.size(); i++)
      size += playEvents.elementAt (i).length;
    // The length is written as four big-endian bytes.
    fos.write (size >> 24);
    fos.write (size >> 16);
    fos.write (size >> 8);
    fos.write (size);
    fos.write (intArrayToByteArray (tempoEvent));
    fos.write (intArrayToByteArray (keySigEvent));
    fos.write (intArrayToByteArray (timeSigEvent));
  
    for (i = 0; i < playEvents.size(); i++)
      fos.write (intArrayToByteArray (playEvents.elementAt (i)));
    fos.write (intArrayToByteArray (footer));
    fos.close();
    }

  /**
   * Each int keeps only its low 8 bits, so values such as 0xff become -1 as a byte and still write
   * as 0xff.
   */
  protected static byte[] intArrayToByteArray (int[] b)
    {
    final int length = b.length;
    byte[] ret = new byte [b.length];
    for (int i = 0; i < length; i++) ret [i] = (byte) b[i];
    return ret;
    }


  // Setting up code (to go at the beginning of the track)
  public void setTempo (int bpm)
    {
    if (bpm > 0 && bpm <= 1000)
      {
      // MIDI tempo is microseconds per quarter note, e.g. 120 bpm gives 500000 = 0x07A120, split
      // into three big-endian bytes.
      int value = 60000000 / bpm;
      int byte1 = (value >> 16) & 0xff;
      int byte2 = (value >> 8) & 0xff;
      int byte3 = value & 0xff;

      final int[] data = new int []
        {
        0,  
        0xff, 0x51, 
        3,  
        byte1, byte2, byte3 
        };
      // This tempo event follows the default 60 bpm event written before the play events, and
      // overrides it from its position onward.
      playEvents.add (data);
      }
    }

  /**
   * The delta is written as a single byte, so it is only valid as a MIDI variable-length quantity
   * below 128 ticks.
   */
  public void noteOn (int delta, int c, int velocity) // 0-127
    {
    final int[] data = new int[] {delta, 0x90, c, velocity};
    playEvents.add (data);
    }

  public void noteOff (int delta, int c)
    {
    final int[] data = new int[] {delta, 0x80, c, 0};
    playEvents.add (data);
    }

  public void progChange (int prog)
    {
    final int[] data = new int[] {0, 0xc0, prog};
    playEvents.add (data);
    }

  public void volumeChange (int volume)
    {
    final int[] data = new int[] {0, 0xb0, 7, volume};
    playEvents.add (data);
    }

  public void expressionChange (int expression)
    {
    final int[] data = new int[] {0, 0xb0, 11, expression};
    playEvents.add (data);
    }

  public void noteOnOffNow (int duration, int c, int velocity)
    {
    noteOn (0, c, velocity);
    noteOff (duration, c);
    }

  /**
   * The sequence holds note/duration pairs, and a negative note marks a rest. Rest durations add
   * up into the delta of the next note-on, and notes play one after another without overlap. A
   * sequence of odd length throws on its last element.
   */
  public void noteSequenceFixedVelocity (int[] sequence, int velocity)
    {
    boolean wasRest = false;
    int delta = 0;
    for (int i = 0; i < sequence.length; i+=2)
      {
      int note = sequence [i];
      int duration = sequence [i + 1];
      if (note < 0)
        { 
        delta += duration;
        wasRest = true;
        }
      else
        {
        if (wasRest) noteOn (delta, note, velocity);
        else noteOn (0, note, velocity);
        noteOff (duration, note);
        wasRest = false;
        delta = 0;
        }
      }
    }
  
  public static void createSimpleMetronomeFile (String fileName, int bpmTempo, int tempoNumerator, int tempoDenominator, 
										   boolean accentuation ) throws Exception{
	  MidiFile midiFile = new MidiFile();
	  //calculating necessary number of bars, scaled by tempo and time signature
	  double koeff = (bpmTempo * 4 * tempoDenominator + 0.0)  / (tempoNumerator * 120 * 4 + 0.0);
	  int times = (int) Math.rint(2000 * koeff);
	  // Program 113 is the General MIDI program number used for the click sound. Volume
	  // (controller 7) and expression (controller 11) are both set to full.
	  midiFile.progChange (113);
	  midiFile.volumeChange (127);
	  midiFile.expressionChange (127);
	  midiFile.writePartToMIDI(times, bpmTempo, tempoNumerator, tempoDenominator, accentuation);
	  midiFile.writeToFile(fileName);
	  
  }
  
  public void writePartToMIDI(int times, int tempo, int tempoNumerator, int tempoDenominator, 
											     boolean accentuation) throws Exception
	{
    int i = 0;
    
    // The tempo check matches the range accepted by setTempo, so an invalid tempo throws here
    // instead of being left out without notice.
    if (tempo < 1 || tempo > 1000) throw new Exception("Not valid tempo");
    if (tempoNumerator < 1 || tempoNumerator > 32) throw new Exception("Not valid tempo signature numerator");
    setTempo (tempo);
    
    int noteDuration;
    switch (tempoDenominator)
		  {
		  case 1:
		    noteDuration = SEMIBREVE;
		    break;
		  case 2:
		    noteDuration = MINIM;
		    break;
		  case 4:
		    noteDuration = CROTCHET;
		    break;
		  case 8:
		    noteDuration = QUAVER;
		    break;
		  case 16:
		    noteDuration = SEMIQUAVER;
		    break;
		  case 32:
		    noteDuration = DEMISEMIQUAVER;
		    break;
		  default:
			  throw new Exception("Not valid tempo signature denominator");
		  }
    
    // One bar is stored as note/duration pairs, one pair per beat.
    int[] sequence = new int[2 * tempoNumerator];
    
    

    for (i = 0; i < (2 * tempoNumerator); i++, i++) {
    	// With accentuation, only the first beat of each bar uses the higher note 65; the other
    	// beats use 60.
    	if (accentuation && i == 0)
    		sequence[i] = 65;
    	else
    		sequence[i] = 60;
    	sequence[i+1] = noteDuration;
    }
     
    for (i = 0; i < times; i++)
	      {
	      noteSequenceFixedVelocity (sequence, 127);
	      } 
    
	}
  
  }
