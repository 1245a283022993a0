/*
 * An EditText that groups digits with spaces as the user types, in one of three patterns chosen by
 * the contentType attribute or setContentType. A TextWatcher strips every space and rebuilds the
 * text with spaces wherever needsSpace marks a position. It then moves the cursor and re-adds
 * itself, so that its own setText does not run it again. Length filters count the spaces, and
 * getTextWithoutSpace returns the digits alone.
 */
package com.melvitix.iap.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.common.widget.library.resource.R;

/**
 * 
 *  <p>带有空格的EditText，共有三种样式以此为：</p>
 *  <p>THREE_FOUR_SIX_TYPE：3 4 4</p>
 *  <p>THREE_FOUR_FOUR_TYPE：4 4 4 4 ...</p>
 *  <p>THREE_FIVE_SIX_TYPE：6 4 4 4</p>
 *
 */
public class ContentWithSpaceEditText extends EditText{
	
	public static final int THREE_FOUR_SIX_TYPE = 0;
	
	public static final int THREE_FOUR_FOUR_TYPE = 1;
	
	public static final int THREE_FIVE_SIX_TYPE = 2;

	/**
	 * Selects the grouping rule in needsSpace and the length limit in applyInputFilters; unknown
	 * values insert no spaces and leave the filters unchanged.
	 */
	private int contentType;

	public ContentWithSpaceEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ContentWithSpaceEditText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * 应用相应样式
	 */
	private void applyInputFilters() {
		if(contentType == THREE_FOUR_SIX_TYPE){
			super.setInputType(InputType.TYPE_CLASS_NUMBER);
			// 13 = 11 characters in a 3 4 4 grouping plus 2 spaces.
			super.setFilters(new InputFilter[] {new InputFilter.LengthFilter(13)});
		} else if(contentType == THREE_FOUR_FOUR_TYPE){
			super.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Limit of 31 counts the spaces: 25 characters in groups of 4 need 6 spaces.
			super.setFilters(new InputFilter[] {new InputFilter.LengthFilter(31)});
		} else if(contentType == THREE_FIVE_SIX_TYPE){
			// 21 = 18 characters in a 6 4 4 4 grouping plus 3 spaces; unlike the other types, this
			// one keeps the default input type.
			super.setFilters(new InputFilter[] {new InputFilter.LengthFilter(21)});
		}
	}

	/**
	 * 利用attrs初始化相关EditText的设置
	 */
	private void init(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ContentWithSpaceEditText, 0, 0);
		// Defaults to the 3 4 4 grouping when the attribute is missing.
		contentType = a.getInt(R.styleable.ContentWithSpaceEditText_contentType, THREE_FOUR_SIX_TYPE);
		a.recycle();

		applyInputFilters();

		setSingleLine();
		// Registered after the filters, so typing is limited before any spaces are added.
		addTextChangedListener(spaceWatcher);
	}
	
	/**
	 * 文本监听器
	 */
	private TextWatcher spaceWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Returns before any cursor handling, leaving the text as entered.
			if(s==null) return;
			boolean isChanged = false;
			boolean isAppendChanged = false;
			int appendCount = 0;
			// An edit before the end reformats everything. Typing at the end reformats only when
			// the new length needs a space or several characters were added at once.
			if (start + count < s.length()) {
				// An edit before the end shifts every later group, so the whole text is regrouped.
				isChanged = true;
			}
			// Typing at the end needs regrouping only when pasting, or when the new length lands
			// on a space slot, e.g. type 0 at length 4.
			if (!isChanged && (count > 1 || needsSpace(s.length()))) {
				isAppendChanged = true;
			}
			if (!isChanged && !isAppendChanged)
				return;
			// Strips every space, including one typed by the user, before regrouping from scratch.
			String oldString = s.toString().replace(" ", ""); // 如果用户敲入的是空格，不知道是不是有，就再次删除一下
			StringBuilder newString = new StringBuilder();
			for (int i = 0; i < oldString.length(); i++) {
				newString.append(oldString.substring(i, i + 1));
				// The index passed is the 1-based position the next character would take, i.e.
				// characters so far plus spaces so far plus one. For type 0 with "13812345": i=2
				// gives 4, a space after "138"; i=6 gives 9, a space after "1234".
				if(needsSpace(i+2+appendCount)){
					newString.append(" ");
					appendCount++;
				}
			}
			// Detached during setText so the rewrite does not call this watcher again.
			removeTextChangedListener(spaceWatcher);
			setText(newString);
			// Appends and pastes put the cursor at the end.
			if (!isChanged || count > 1) {
				setSelection(length());
			} else {
				//如果有需要的话
				if(isChanged){
					// A deletion puts the cursor just after the edit point, or at the edit point
					// itself when the next slot holds a space, clamped to 0 and to the text
					// length.
					if(count == 0){
						if(needsSpace(start-before+1)){
							setSelection((start-before)>0?(start-before):0);
						}else{
							setSelection((start-before+1)>newString.length()?
									newString.length():(start-before+1));
						}
					}else{
						// An insertion steps the cursor past a space that now follows the new
						// character, clamped to the text length.
						if(needsSpace(start-before+count)){
							setSelection((start+count-before+1)<newString.length()?
									(start+count-before+1):newString.length());
						}else{
							setSelection(start+count-before);
						}
					}
				}
			}
			// Watching resumes for the next user edit.
			addTextChangedListener(spaceWatcher);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {		
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	/**
	 * 
	 * @param index
	 *            此处的index应该是已经加过1的，是要编辑的位置
	 */
	private boolean needsSpace(int index) {
		// Position is 1-based and counts spaces; false for an unknown content type.
		boolean result = false;
		if(contentType == THREE_FOUR_SIX_TYPE){
			result = needsSpaceType0(index);
		}else if(contentType == THREE_FOUR_FOUR_TYPE){
			result = needsSpaceType1(index);
		}else if(contentType == THREE_FIVE_SIX_TYPE){
			result = needsSpaceType2(index);
		}
		return result;
	}
	/**
	 * 3 4 4 分组类型
	 */
	private boolean needsSpaceType0(int index){
		// True at 4, then 9, 14, 19 and so on, giving "138 1234 5678".
		boolean result = true;
		if(index < 4){
			result = false;
		}else if(index != 4 && (index+1)%5 != 0){
			result = false;
		}
		return result;
	}
	
	/**
	 * 每4位一组类型
	 */
	private boolean needsSpaceType1(int index){
		boolean result = false;
		// True at 5, 10, 15 and so on, a space after every 4 characters.
		if(index%5 == 0){
			result = true;
		}
		return result;
	}
	/**
	 * 6 4 4 4 分组类型
	 */
	private boolean needsSpaceType2(int index){
		// True at 7, then 12, 17, 22, giving "123456 1234 1234 1234".
		boolean result = true;
		if(index <= 6){
			result = false;
		}else if(index != 7 && (index-2)%5 != 0){
			result = false;
		}
		return result;
	}
	
	/**
	 * 获取处理后的text
	 */
	public String getTextWithoutSpace(){
		// Removes every space, including any the user typed.
		return super.getText().toString().replace(" ", "");
	}

	/**
	 * 动态设置EditText样式
	 * @param contentType 其中0表示“3 4 4”样式，1表示每4位一组样式，2表示“6 4 4 4”样式
	 */
	public void setContentType(int contentType) {
		// Existing text is not regrouped here; the new grouping applies from the next edit that
		// triggers the watcher.
		this.contentType = contentType;
		applyInputFilters();
	}
}
