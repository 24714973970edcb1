/*
 * Moves a fixed number of copies of one bitmap toward the frame's nearer edges on each
 * shower_flowers call, drawing those inside and respawning the rest at random.
 */
package com.pelvevex.myganeshalwp;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class flowers {
	private int nflrs;
	private Bitmap bitmap;
	public int cx[];
	public int cy[];
	public flowers(Bitmap bitmap,int n) {
		this.bitmap=bitmap;
		nflrs=n;
		cx=new int[n];
		cy=new int[n];
	}

	public void shower_flowers(Canvas c,int ht,int width,Paint p)
	{
		for(int i=1;i<=nflrs;i++)
		{
			// Zero marks an unplaced flower; setting it to ht fails the bounds test below, which
			// picks a random position, so the first call draws none.
			if(cy[i-1]==0)
			{
				cy[i-1]=ht;
			}
			else
			{
				if(cy[i-1]<=(ht/2))
				{
					cy[i-1]=(cy[i-1])-(ht/100);
					
				}
				else
				{
					cy[i-1]=cy[i-1]+(ht/100);
				}
			}
			if(cx[i-1]<=(width/2))
			{
				cx[i-1]=cx[i-1]-(width/100);
				
			}
			else
			{
				cx[i-1]=cx[i-1]+(width/100);
			}
			if(((cy[i-1]<ht)&&(cy[i-1]>0))&&((cx[i-1]>0)&&(cx[i-1]<width)))
		   	{
		    	c.drawBitmap(bitmap,cx[i-1],cy[i-1],p);
		   	}
		   	else
		   	{
		   		Random rand=new Random();
		   		cx[i-1]=rand.nextInt(width-20);
		   		cy[i-1]=rand.nextInt(ht);
		   	}
		}
	}
}
