/*
 * Binds a list of ClassManage entries to list rows that show a class name and a class image,
 * reusing row views through a HolderView kept in each view's tag. Images come from a Volley
 * ImageLoader built once in the constructor over the queue from ImageRequest.sharedQueue. Each
 * bind first cancels the row's pending image request and then starts a new one, so a recycled row
 * never receives a stale image. Entries with no image path show the default class drawable.
 */
package com.lanrimex.yeah100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.lanrimex.yeah100.R;
import com.lanrimex.yeah100.http.ImageRequest;
import com.lanrimex.yeah100.entity.clazz.ClassManage;
import com.lanrimex.yeah100.utils.BitmapCache;

import java.util.List;

/**
 * @description: 班级列表适配器
 */
public class ClassManageAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private List<ClassManage> mList;
	private Context mContext;
	private RequestQueue mQueue;				//消息请求队列
	/**
	 * Created once per adapter with a single BitmapCache instance, so every row's image lookup
	 * goes through the same cache.
	 */
	private ImageLoader mLoader;				//图片下载器
	
	/** @typename:MessageType */
	enum MessageType
	{
		EXAMINATION("1","考试消息"),
		FRIEND("2", "好友消息"),;
		
		MessageType(String string, String string2) 
		{
			this.type = string;
			this.typeText = string2;
		}
		public String type = null;
		private String typeText = null;
		
		public String type()
		{
			return this.type;
		}
		
		public String typeText()
		{
			return this.typeText;
		}
	}
	
	public ClassManageAdapter(Context context,List<ClassManage> list)
	{
		this.mInflater = LayoutInflater.from(context);
		this.mList = list;
		this.mContext = context;
		//请求消息队列
		this.mQueue = ImageRequest.sharedQueue(mContext);
		//图片下载
		this.mLoader = new ImageLoader(mQueue, new BitmapCache());
	}

	@Override
	public int getCount()
	{
		return mList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return mList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so an id follows the slot and not the entry when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ClassManage classManage = mList.get(position); 

		//holder模式
		HolderView holderView;
		// A row is inflated only when nothing is offered for recycling; a recycled view already
		// carries the HolderView that setTag stored when it was first inflated.
		if(convertView == null)
		{
			holderView = new HolderView();
			//连接item界面
			convertView = mInflater.inflate(R.layout.item_class_manage, parent, false);
			//加入班级标识
			holderView.classIv = (ImageView)  convertView.findViewById(R.id.class_image);
			//班级名称
			holderView.nameTv = (TextView) convertView.findViewById(R.id.class_name);
		
			convertView.setTag(holderView);
		}
		else
		{
			holderView =(HolderView) convertView.getTag();
		}
		holderView.nameTv.setText(classManage.getName());
		
		//加载班级图片
		if(holderView.imageContainer != null)
		{
			holderView.imageContainer.cancelRequest();
			holderView.imageContainer = null;
		}
		// Only null selects the built-in drawable; any other path, including an empty one, is
		// handed to the loader.
		if(classManage.getImagePath() == null)
		{
			holderView.classIv.setImageResource(R.drawable.class_image);
		}
		else
		{
			// The same drawable serves as the placeholder while loading and as the image shown
			// when loading fails.
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(holderView.classIv, R.drawable.class_image, R.drawable.class_image);
			// The container is kept so the next bind of this row can cancel the request.
			holderView.imageContainer = mLoader.get(classManage.getImagePath(), listener);
		}
		
		return convertView;	
	}
	
	/** @typename:HolderView */
	class HolderView
	{
		public ImageView classIv =null;
		public TextView nameTv = null;
		public ImageLoader.ImageContainer imageContainer = null;
	}
}
