[playlist]
; Stand-in: a PLS playlist on the podcast host, listed in Podcast375's episodes; served by stubs/host/standin/StandInHost.java.
NumberOfEntries=1
File1=http://127.0.0.1:8375/podcast375_episode5.mp3
Title1=Episode 5: A day at the studio
Length1=3
Version=2
