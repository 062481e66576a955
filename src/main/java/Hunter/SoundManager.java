/*
 * Holds four Nokia tone-format sounds, built once from static byte arrays when the class is first
 * used, and plays them through static helpers. playSound is the shared path for hit, menu and
 * death. When volume is above 0 it stops whichever of the four is playing, so one sound plays at a
 * time, then plays the requested sound the given number of times. Those three helpers first set
 * the gain to volume times gainScale. playShootSound instead takes its own multiplier and plays
 * directly, skipping both the volume check and the stopping of other sounds. All sound exceptions
 * are swallowed.
 */
package Hunter;

import com.nokia.mid.sound.Sound;

class SoundManager 
{
    /**
     * Values of 0 or below silence every sound played through playSound. The value is also a gain
     * factor: 1 times gainScale 10 gives gain 10.
     */
    static int volume = 1;
    static int gainScale = 10;
    static byte []shootData = {(byte)0x02,(byte)0x4A,(byte)0x3A,(byte)0x40,(byte)0x04,(byte)0x00,(byte)0x0F,(byte)0x1C,(byte)0xC5,(byte)0x18,(byte)0xA1,(byte)0xCA,(byte)0x24,(byte)0x8C,(byte)0x00,(byte)0x00};
    static byte []deathData = {(byte)0x02,(byte)0x4A,(byte)0x3A,(byte)0x65,(byte)0x39,(byte)0x95,(byte)0xDC,(byte)0x81,(byte)0x51,(byte)0xC9,(byte)0x85,(byte)0x8D,(byte)0xAC,(byte)0x04,(byte)0x00,(byte)0x2F,(byte)0x1C,(byte)0xC5,(byte)0x14,(byte)0xA1,(byte)0x5A,(byte)0x17,(byte)0xA1,(byte)0xCA,(byte)0x2C,(byte)0x95,(byte)0x09,(byte)0xD0,(byte)0xA5,(byte)0x0B,(byte)0x50,(byte)0xBD,(byte)0x0C,(byte)0x50,(byte)0xD5,(byte)0x0D,(byte)0xD0,(byte)0xE5,(byte)0x10,(byte)0x4E,(byte)0x85,(byte)0x28,(byte)0x56,(byte)0x85,(byte)0xA8,(byte)0x5D,(byte)0x80,(byte)0x00,(byte)0x00};
    static byte []menuData = {(byte)0x02,(byte)0x4A,(byte)0x3A,(byte)0x61,(byte)0xD5,(byte)0xB9,(byte)0xD1,(byte)0xA5,(byte)0xD1,(byte)0xB1,(byte)0x95,(byte)0x90,(byte)0x04,(byte)0x00,(byte)0x1D,(byte)0x18,(byte)0xC5,(byte)0x9A,(byte)0xA1,(byte)0xAA,(byte)0x19,(byte)0xA1,(byte)0x8A,(byte)0x17,(byte)0xA1,(byte)0x6A,(byte)0x15,(byte)0xA1,(byte)0x4A,(byte)0x13,(byte)0xA1,(byte)0x2A,(byte)0x11,(byte)0xA8,(byte)0x00,(byte)0x00};
    static byte []hitData = {(byte)0x02,(byte)0x4A,(byte)0x3A,(byte)0x61,(byte)0xD5,(byte)0xB9,(byte)0xD1,(byte)0xA5,(byte)0xD1,(byte)0xB1,(byte)0x95,(byte)0x90,(byte)0x04,(byte)0x00,(byte)0xD1,(byte)0x20,(byte)0xC4,(byte)0x97,(byte)0x62,(byte)0x89,(byte)0x31,(byte)0x26,(byte)0x98,(byte)0xA2,(byte)0x4C,(byte)0x49,(byte)0x76,(byte)0x28,(byte)0x93,(byte)0x12,(byte)0x69,(byte)0x8A,(byte)0x24,(byte)0xC4,(byte)0x97,(byte)0x62,(byte)0x89,(byte)0x31,(byte)0x26,(byte)0x98,(byte)0xA2,(byte)0x4C,(byte)0x49,(byte)0x76,(byte)0x28,(byte)0x93,(byte)0x12,(byte)0x69,(byte)0x8A,(byte)0x24,(byte)0xC4,(byte)0x95,(byte)0x61,(byte)0xC6,(byte)0x18,(byte)0x61,(byte)0xC6,(byte)0x15,(byte)0x61,(byte)0xC6,(byte)0x18,(byte)0x61,(byte)0xC6,(byte)0x15,(byte)0x61,(byte)0xC6,(byte)0x18,(byte)0x61,(byte)0xC6,(byte)0x15,(byte)0x61,(byte)0xC6,(byte)0x18,(byte)0x61,(byte)0xC6,(byte)0x17,(byte)0x62,(byte)0x89,(byte)0x31,(byte)0x26,(byte)0x98,(byte)0xA2,(byte)0x4C,(byte)0x49,(byte)0x76,(byte)0x28,(byte)0x93,(byte)0x12,(byte)0x69,(byte)0x8A,(byte)0x24,(byte)0xC4,(byte)0x97,(byte)0x62,(byte)0x89,(byte)0x31,(byte)0x26,(byte)0x98,(byte)0xA2,(byte)0x4C,(byte)0x49,(byte)0x76,(byte)0x28,(byte)0x93,(byte)0x12,(byte)0x69,(byte)0x8A,(byte)0x24,(byte)0xC4,(byte)0x98,(byte)0x62,(byte)0x89,(byte)0xB1,(byte)0x27,(byte)0x18,(byte)0xA2,(byte)0x6C,(byte)0x49,(byte)0x86,(byte)0x28,(byte)0x9B,(byte)0x12,(byte)0x71,(byte)0x8A,(byte)0x26,(byte)0xC4,(byte)0x98,(byte)0x41,(byte)0xC4,(byte)0x28,(byte)0x9A,(byte)0x0A,(byte)0xA0,(byte)0x00,(byte)0x00};
    static Sound shootSound = new Sound(shootData, Sound.FORMAT_TONE);
    static Sound hitSound = new Sound(hitData, Sound.FORMAT_TONE);
    static Sound menuSound = new Sound(menuData, Sound.FORMAT_TONE);
    static Sound deathSound = new Sound(deathData, Sound.FORMAT_TONE);

    public static void playSound(Sound sound, int times) 
    {
        // A volume of 0 or below plays nothing, even though the caller has already set the gain.
        if(volume > 0)
            {
                // Only play the sounds if the volume is greater than 0
                try
                {
                    // Stop all the other sounds that are playing
                    if (shootSound.getState() == Sound.SOUND_PLAYING) 
                        shootSound.stop();
                    if (hitSound.getState() == Sound.SOUND_PLAYING) 
                        hitSound.stop();
                    if (menuSound.getState() == Sound.SOUND_PLAYING) 
                        menuSound.stop();
                    if (deathSound.getState() == Sound.SOUND_PLAYING) 
                        deathSound.stop();
                    // Play the requested sound n-times
                    sound.play(times);
                }
                catch(Exception e)
                {
                }
            }
    }
    public static void playMenuSound() 
    {
            // Gain is set before playSound stops the other sounds, so it applies to this play.
            menuSound.setGain(volume * gainScale);
            try 
            {
                playSound(menuSound, 1);
            }
            catch (Exception e) 
            {
            }
    }
    
    public static void playDeathSound() 
    {
    	deathSound.setGain(volume * gainScale);
            try 
            {
                playSound(deathSound, 1);
            }
            catch (Exception e) 
            {
            }
    }
    
    public static void playHitSound() 
    {
            hitSound.setGain(volume * gainScale);
            try 
            {
                playSound(hitSound, 1);
            }
            catch (Exception e) 
            {
            }
    }
    
    /**
     * Stops only the hit, menu and death sounds. Any shoot sound that is playing is left alone.
     */
    public static void stopSounds() 
    {
            if (hitSound.getState() == Sound.SOUND_PLAYING) 
            {
                hitSound.stop();
               
            }
            if (menuSound.getState() == Sound.SOUND_PLAYING) 
            {
              menuSound.stop();
            	
            }
            if (deathSound.getState() == Sound.SOUND_PLAYING) 
            {
                
                deathSound.stop();
            }
    }
    
    /**
     * Any int is stored without clamping. playSound treats values of 0 or below as off.
     */
    public static void setVolume(int v) 
    {
        try 
        {
            volume = v;
        }
        catch( Exception e ) 
        {   
        }
    }
    
    public static void playShootSound(int mult) 
    {
            // The gain comes from the caller's multiplier, not from volume: a multiplier of 2
            // gives gain 20.
            shootSound.setGain(mult * gainScale);
            try 
            {
                shootSound.play(1);
            }
            catch (Exception e) 
            {    
            }
    }
    
    public static int getVolume() 
    {
       return volume;
    }
}
