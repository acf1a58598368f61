/*
 * Wraps one EditText and records its input type, text colours, cursor and focus flags, background,
 * minimum widths, font padding and key listener when constructed. It can then switch the field to
 * a grey, borderless, non-editable look and back to the recorded state. readOnly and readAndWrite
 * both check isHide, so calling either one twice in a row changes nothing. readOnly(boolean) only
 * chooses which of the two to call.
 */
package com.zallatia.chuangforagent.CustomControls;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.method.KeyListener;
import android.widget.EditText;

// 在只读和可编辑状态之间切换EditText,并保存原有属性以便恢复
public class EditTextExtend  {
    EditText _editText;
    int _inputType;
    ColorStateList _textColors;
    //控制光标的显示，是否可编辑、可得到点, 此外还有几个就不设置了
    // 对于控制是否可编辑，inputType可以设置为0就不行了
    boolean _cursorVisible, _focusable, _focusableInTouchMode;
    // 以下三个是隐藏框控制
    Drawable _background;
    int _minWidth, _minimumWidth;
    /**
     * isHide is true while the read-only look is applied, and it starts false because the
     * constructor assumes the field is editable.
     */
    boolean _includeFontPadding,isHide;
    KeyListener _keyListener;

    public EditTextExtend(EditText editText){
        this.isHide = false;
        _editText = editText;
        _inputType = editText.getInputType();
        _textColors = editText.getTextColors();
        _cursorVisible = editText.isCursorVisible();
        // These saved values are what readAndWrite puts back, so changes made to the field after
        // construction are lost after a read-only round trip.
        _focusable = editText.hasFocusable();
        _focusableInTouchMode = editText.isFocusableInTouchMode();


        _background = editText.getBackground();
        _minWidth = editText.getMinWidth();
        _minimumWidth = editText.getMinimumWidth();
        _includeFontPadding = editText.getIncludeFontPadding();

        // The key listener is saved and restored here, although readOnly never sets it.
        _keyListener = editText.getKeyListener();

    }

    //设置为不可填写,且隐藏输入框外观
    public void readOnly(){
        if(!isHide){
            isHide = true;
            // TYPE_NULL stops the field from opening a soft keyboard, and turning focus off stops
            // it from taking touch focus.
            _editText.setInputType(InputType.TYPE_NULL);
            _editText.setTextColor(Color.parseColor("#808080"));

            _editText.setCursorVisible(false);
            _editText.setFocusable(false);
            _editText.setFocusableInTouchMode(false);

            _editText.setIncludeFontPadding(false);

            // Removing the background removes the box drawn around the field, and zero minimum
            // widths let the view shrink to the width of its text.
            _editText.setBackground(null);
            _editText.setMinWidth(0);
            _editText.setMinimumWidth(0);
        }
    }
    //设置为可填写,并恢复原有外观
    public void readAndWrite(){
        if(isHide){
            isHide = false;

            _editText.setInputType(_inputType);
            _editText.setTextColor(_textColors);
            _editText.setCursorVisible(_cursorVisible);
            _editText.setFocusable(_focusable);
            _editText.setFocusableInTouchMode(_focusableInTouchMode);
            _editText.setIncludeFontPadding(_includeFontPadding);
            _editText.setBackground(_background);
            _editText.setMinWidth(_minWidth);
            _editText.setMinimumWidth(_minimumWidth);
            // The key listener is restored last, after setInputType, so the recorded listener is
            // the one left on the field.
            _editText.setKeyListener(_keyListener);
        }
    }

    /**
     * true calls readOnly() and false calls readAndWrite(), so repeated calls with the same value
     * have no effect.
     */
    public void readOnly(boolean readOnly){
        if(readOnly){readOnly();}else {readAndWrite();}

    }


}
