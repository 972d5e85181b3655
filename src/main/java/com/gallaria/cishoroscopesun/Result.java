package com.gallaria.cishoroscopesun;

public class Result {

	private int Animal_BOD(int year, int month, int day)
	{
		int animalBOD = 0;
		
		// month followed by a two-digit day, e.g. 10/5 -> 1005
		String strnum=month+(day<10?"0":"")+day;
		int number=Integer.parseInt(strnum);       
		
		          // Tiger
		if(number>=120 && number<=218)  
		{
			animalBOD=11;
		}
		
		          // Cat
		else if(number>=219 && number<=320)  
		{
			animalBOD=12;
		}
		
		          // Dragon
		else if(number>=321 && number<=419)  
		{
			animalBOD=1;
		}
		
		          // Snake
		else if(number>=420 && number<=520)  
		{
			animalBOD=2;
		}
		
		          // Horse
		else if(number>=521 && number<=620)  
		{
			animalBOD=3;
		}
		
		          // Sheep
		else if(number>=621 && number<=722)  
		{
			animalBOD=4;
		}
		
		          // Monkey
		else if(number>=723 && number<=822)  
		{
			animalBOD=5;
		}
		
		          // Rooster
		else if(number>=823 && number<=922)  
		{
			animalBOD=6;
		}
		
		          // Dog
		else if(number>=923 && number<=1022)  
		{
			animalBOD=7;
		}
		
		          // Pig
		else if(number>=1023 && number<=1121)  
		{
			animalBOD=8;
		}
		
		          // Rat
		else if(number>=1122 && number<=1221)  
		{
			animalBOD=9;
		}
		
		          // Ox
		else 
		{
			animalBOD=10;
		}
		
		
		
		return animalBOD-1;
	}
	
	public int get_result(int year, int month, int day)
	{
		      // index of the horoscope entry for the given birth date.
	      return Animal_BOD( year,  month, day);
	    
	}
}
