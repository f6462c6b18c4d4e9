package com.zenvozo.carrymap.sdk.map.layer;

import android.graphics.Bitmap;

import java.util.Iterator;

/**
 * 图层图例，图层有可能存在多个图例项
 */
public abstract class Legend<Type extends Legend.Entry> implements Iterable<Type> {

	/**
	 * 图例项, 图层组成部分
	 */
	public abstract static class Entry {

		/**
		 * 获取图例项标注
		 * 
		 * @return 图例项标注
		 */
		abstract public String getLabel();

		/**
		 * 获取图例项图片信息
		 * 
		 * @param width 解码图片的宽
		 * @param height 解码图片的高
		 * @param isFill 是否对图片做填充
		 * @return 图例项图片
		 */
		abstract public Bitmap getBitmap(int width, int height, boolean isFill);

		/**
		 * 获取图例项图片信息<br>
		 * 内部调用了<code>getBitmap(int width, int height, boolean isFill)</code>
		 *
		 * @param width 解码图片的宽
		 * @param height 解码图片的高
		 * @return 图例项图片
		 */
		public Bitmap getBitmap(int width, int height) {
			// The two-argument form always asks for a filled image.
			return getBitmap(width, height, true);
		}
	}

	// #region Public Methods

	// #region Abstract Methods

	/**
	 * @return 图例项的长度
	 */
	abstract public int size();

	/**
	 * @return 图例是否为栅格图例
	 */
	abstract public boolean isRaster();

	/**
	 * 返回图例项
	 *
	 * @param index 图例项的索引
	 * @return 图例项
	 */
	protected abstract Type getEntry(int index);

	// #endregion

	/**
	 * @return 判断图例是否为空，true：为空<br/>
	 * false：不为空
	 */
	public boolean isEmpty() {
		return size() == 0;
	}

	/**
	 * 返回图例项
	 * 
	 * @param index
	 *            图例项的索引
	 * @return 图例项
	 */
	public Type get(int index) {
		// Only the upper bound is checked here; a negative index goes straight to getEntry.
		if (index >= size()) {
			throw new IndexOutOfBoundsException();
		}
		return getEntry(index);
	}

	@Override
	public Iterator<Type> iterator() {
		return new EntryIterator();
	}
	// #endregion

	// #region Iterator
	protected class EntryIterator implements Iterator<Type> {
		/**
		 * 索引
		 */
		private int index;

		@Override
		public boolean hasNext() {
			// size() is read on every call, so the iterator follows the current entry count rather
			// than a snapshot.
			return index < size();
		}

		@Override
		public Type next() {
			// Goes through get(), so running past the end throws IndexOutOfBoundsException instead
			// of reaching getEntry.
			return Legend.this.get(index++);
		}

		@Override
		public void remove() {
			// Entries cannot be removed through the iterator.
			throw new UnsupportedOperationException();
		}
	}

	// #endregion

}
