/*
 * Saves player slots in the MIDP record store "huntersave". Six parallel arrays hold each slot's
 * score, money, rings, bows, strength, best record and name. saveAll clears the store and writes
 * one record per slot, and loadScores reads those records back into the arrays by the slot index
 * stored in each one. saveScore, appendRecord and addEntry write a shorter layout of an int score
 * and a UTF name, and findRecordId reads that layout to find the highest or lowest score. Every
 * method walks the single shared enumeration after resetting it, and storage errors are only
 * logged.
 */
package Hunter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ScoreStore implements RecordFilter,RecordComparator
{
	/**
	 * Stays null if opening the store fails in the constructor, because that exception is only
	 * logged.
	 */
	private RecordStore store=null;
    protected RecordEnumeration enumerator = null; 
    public static String playerName=null;
    /**
     * recordCount sizes the slot arrays, and it is the number of slots that saveAll stores and
     * loadScores reads back.
     */
    int recordCount = 6;
    int scores [] = new int [recordCount];
    String names [] = new String [recordCount];
    int money [] = new int [recordCount];
    int rings [] = new int [recordCount];
    int bows [] = new int [recordCount];
    int strength [] = new int [recordCount];
    int  bestRecords[] = new int [recordCount];
    int maxRecords = 300;
    
	public ScoreStore() 
	{
		super();

    	try 
    	{
			store = RecordStore.openRecordStore("huntersave", true );
			
			// The enumeration is created with no filter, no comparator and keepUpdated true, so
			// later adds and deletes show up without rebuilding it.
			enumerator = 
        				store.enumerateRecords( null, null, true );	
       
			for(int i=0;i<recordCount;i++)
			{
	         	scores [i]=0;
	         	money[i]=0;
	         	rings[i]=0;
	         	bows[i]=0;
	         	strength[i]=0;
	         	bestRecords[i]=0;
	         	names[i]="NONE";
			}
		} 
    	catch (RecordStoreException e) 
    	{
			e.printStackTrace();
		}
    
	}
	public int compare( byte[] rec1, byte[] rec2 )
    {
       
        // Reports the first record as following the second for any pair of byte arrays.
        return RecordComparator.FOLLOWS;
    }
	public boolean matches( byte[] candidate )
    throws IllegalArgumentException
    {
       // Accepts every candidate record.
       return true;
    }
	// Writes a score record, dropping the lowest one once the store is full
	public void saveScore(int score,String playerName)
	{
		byte[] temprecord=null;
		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		
		try
		{
		 	dos.writeInt(score);
			dos.writeUTF(playerName);
		}
		catch (IOException e)
		{
		  	System.out.println(e);
		  	e.printStackTrace();
		}
	  
		temprecord = bos.toByteArray();
		
		try 
		{
			// Once six or more records exist, the lowest-scoring short record is deleted before
			// the new one is added, so the count stays at six. findRecordId returns 0 when no
			// record could be read, and 0 is never a valid record ID.
			if (store.getNumRecords()>recordCount - 1)
			{
			    deleteRecord( findRecordId( 1 ));
			}
			store.addRecord(temprecord,0,temprecord.length);
		} 
		catch (RecordStoreException e) 
		{
			 System.out.println(e);
			e.printStackTrace();
		}
	}
	
	public void appendRecord(int _score,String _playerName, int kills)
	{
		// The name is trimmed before writing, so a null name throws NullPointerException here.
		String name=_playerName.trim();
		byte[] temprecord=null;

	    ByteArrayOutputStream bos=new ByteArrayOutputStream();
	    DataOutputStream dos = new DataOutputStream(bos);

	    try
	    {
	    	dos.writeInt(_score);
	    	dos.writeUTF(name);
	    	System.out.println("playerName"+name);
	    }
	    catch (IOException e)
	    {
	      	System.out.println(e);
	      	e.printStackTrace();
	    } 
	  
	    temprecord = bos.toByteArray();
	    try
	    {
	    	store.addRecord( temprecord, 0, temprecord.length );

	    }
	    catch( RecordStoreException e )
	    {
	    	System.out.println(e);
	    	e.printStackTrace();

	    }
	 }
	 // Rewrites the whole store, one record per slot
	 public void saveAll() 
	 {
		// Clearing first means the store ends up with exactly one record per slot, plus nothing
		// left from earlier saves.
		clearRecords();
		// Each slot record holds seven ints and then a UTF name. For "NONE" that is 28 bytes plus
		// a 2-byte length and 4 name bytes, 34 bytes in all. The slot index is the second int, so
		// loadScores does not depend on record order.
		for (int i = 0; i < recordCount; i++)
		{
			ByteArrayOutputStream bos=new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);

			try
			{
				dos.writeInt(scores[i]);		
				dos.writeInt(i);
				dos.writeInt(money[i]);
				dos.writeInt(rings[i]);
				dos.writeInt(bows[i]);
				dos.writeInt(strength[i]);
				dos.writeInt(bestRecords[i]);				
				dos.writeUTF(names[i]);
				System.out.println("playerName"+names[i]);
			}
			catch (IOException e)
			{
				System.out.println(e);
				e.printStackTrace();
			}
			byte[] temprecord = bos.toByteArray();
			try
			{
				store.addRecord( temprecord, 0, temprecord.length );
			}
			catch( RecordStoreException e )
			{
				System.out.println(e);
				e.printStackTrace();
			}
		}
	}

 	public void addEntry( int score, String name )
	{
		byte []temprecord=null;

		ByteArrayOutputStream bos=new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(bos);
		  
		try
		{
			dos.writeInt(score);
			dos.writeUTF(name);
		}
		catch (IOException e)
		{
			System.out.println(e);
			e.printStackTrace();
		}
		 
		temprecord = bos.toByteArray();
		    
		try
		{
			store.addRecord(temprecord,0,temprecord.length);
		}
		catch (RecordStoreException e)
		{
   			System.out.println(e);
   			e.printStackTrace();
		 }
	}
 	public void saveScores()
 	{
 		// The slots are stored as saveAll stores them, one record each in the layout loadScores
 		// reads.
 		saveAll();
 	}
 	
	public void deleteRecord(int recordId)
	{
		try 
		{
			store.deleteRecord(recordId);
		} 
		catch (RecordStoreException e) 
		{
			e.printStackTrace();
		}
		
	}
	
	public void clearRecords()
	{
        try
        {
            // The forward pass starts again after each delete, since the updated enumeration
            // would skip the next record, so it leaves the store empty and the backward pass
            // finds nothing.
            enumerator.reset();
            while(enumerator.hasNextElement())
            {
            	int id =enumerator.nextRecordId();
            	System.out.println("idid"+id);
                store.deleteRecord(id);
                enumerator.reset();
            }
            enumerator.reset();
            while(enumerator.hasPreviousElement())
            {
	                store.deleteRecord(enumerator.previousRecordId());
	            }
        }
        catch (RecordStoreException e)
        {
            System.out.println(e);
            e.printStackTrace();
        }
    }
	public void resetScores()
	{
		// Puts every slot back to the constructor's defaults in memory only; the store is
		// untouched until the next save.
		for (int i=0;i<recordCount;i++)
		{
			scores[i]=0;
			money[i]=0;
			rings[i]=0;
			bows[i]=0;
			strength[i]=0;
			bestRecords[i]=0;
			names[i]="NONE";
		}
	}

 	public void loadScores() 
 	{
 		System.out.println("bb1");
		try 
		{
			byte[] temprecord;
	        enumerator.reset();
	        // Records are read forward from the reset. A record whose slot index falls
	        // outside 0 to 5 is skipped. A record too short for the eight fields ends in
	        // EOFException, which is logged, and the loop goes on.
	        while(enumerator.hasNextElement())
	        {
		          int pos = enumerator.nextRecordId();
		          temprecord = store.getRecord(pos);
		          ByteArrayInputStream bis = new ByteArrayInputStream(temprecord);
		          DataInputStream dis = new DataInputStream (bis);
		          try
		          {
		        	  int score = dis.readInt();
		        	  int index = dis.readInt();
		        	  int cash = dis.readInt();
		        	  int ownedRings = dis.readInt();
		        	  int ownedBows = dis.readInt();
		        	  int power = dis.readInt();
		        	  int best = dis.readInt();
		        	  String name= dis.readUTF();
		        	  // Slots with no matching record keep their earlier values. If two records
		        	  // give the same index, the one enumerated later wins.
		        	  if(index>=0 && index<recordCount)
		        	  {
			        	  scores[index]=score;
			        	  money[index]=cash;
			        	  rings[index]=ownedRings;
			        	  bows[index]=ownedBows;
			        	  strength[index]=power;
			        	  bestRecords[index]=best;
			        	  names[index]=name;
		        	  }
		          }
		          catch (EOFException e)
		          {
		            System.out.println(e);
		            e.printStackTrace();
		          }
		      }
	     }
	     catch( RecordStoreException e ) {
	      	System.out.println(e);
	      	e.printStackTrace();
	     }
	     catch (IOException e) {
	      	System.out.println(e);
	      	e.printStackTrace();
	     }
	     System.out.println("bb2");
 	}	
 	
 	// 0: id of the highest score, 1: id of the lowest score
 	public int findRecordId(int targetNumber) 
 	{
	   	byte[] temprecord;

	      	int id = 0;
	      	int index = 0;
	      	int value;

	      	// The starting value is a sentinel the first real score replaces: 0 when looking for
	      	// the highest, 99999999 when looking for the lowest.
	      	if(targetNumber == 0)
	      	{
	      		value = 0;
	      	}
	      	else
	      	{
	      		value = 99999999;
	      	}

	      	try 
	      	{
	      		enumerator.reset();
	      		while (enumerator.hasNextElement())
	            {
	            	index = enumerator.nextRecordId();
	             
	            	temprecord = store.getRecord( index );

	            	ByteArrayInputStream bis = new ByteArrayInputStream(temprecord);
	            	DataInputStream dis = new DataInputStream (bis);

	            	try
	            	{
	                 	int score = dis.readInt();
	                 	dis.readUTF();

	                 	if(targetNumber == 1)
	            	   	{
	            		   	// Using >= means that among equal lowest scores the last one
	            		   	// enumerated is chosen. Example: scores 50, 20, 20 pick the second 20.
	            		   	if( value>=score )
	            		   	{
	            		      	value = score;
	            		      	id = index;
	            		    }
	                 	}
	                 	else if(targetNumber == 0)
	                 	{
	                 		// Using a strict < means that among equal highest scores the first is
	                 		// kept. If every score is 0 or below, no record passes and id stays 0.
	                 		if( value<score )
	                 		{
	                 			value = score;
	                 			id = index;
	                 		}
	                 	}
	                 
	      			}
	                catch( EOFException e )
	                {
	                 	System.out.println(e);
	                 	e.printStackTrace();
	                }
	      		 }
	      	}
	      	catch( RecordStoreException e )
	      	{
	      	 	e.printStackTrace();
	      	}
	      	catch( IOException e )
	      	{
	      		e.printStackTrace();
	      	}
	      	return id;
	   }
}
